/*
 * Parses a page of the session's suggestions into CommunityEvent objects.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.shequ.model.CommunityEvent;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySuggestionListResponse extends BasicResponse {

    final MySuggestionListRequest request;
    
    public final ArrayList suggestions;

    public MySuggestionListResponse(MySuggestionListRequest request, JSONObject json) throws JSONException {
        super(json);

        this.request = request;
        
        if (code == 0) {
            suggestions = new ArrayList();
            
            // The array is read under the key mysuggesionList exactly as spelled. When it is
            // missing or empty the list stays empty, and any base code other than 0 leaves
            // suggestions null instead.
            final JSONArray suggestionListJson = JsonUtil.optJSONArray(json, "mysuggesionList");
            if (suggestionListJson != null && suggestionListJson.length() > 0) {
                for (int i = 0; i < suggestionListJson.length(); ++i) {
                    suggestions.add(new CommunityEvent(suggestionListJson.getJSONObject(i)));
                }
            }
        } else {
            suggestions = null;
        }
    }
}
