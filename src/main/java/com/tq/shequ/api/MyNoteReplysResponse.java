/*
 * Parses a page of note replies into CommunityNote objects read from the "event" array. When the
 * base code is 0 the list exists, empty if the array is missing or empty. Any other code leaves
 * events null, so callers see null rather than an empty list.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.shequ.model.CommunityNote;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNoteReplysResponse extends BasicResponse {

    final MyNoteReplysRequest request;
    
    public final ArrayList events;

    public MyNoteReplysResponse(MyNoteReplysRequest request, JSONObject json) throws JSONException {
        super(json);

        this.request = request;
        
        if (code == 0) {
            events = new ArrayList();
            
            final JSONArray eventListJson = JsonUtil.optJSONArray(json, "event");
            if (eventListJson != null && eventListJson.length() > 0) {
                for (int i = 0; i < eventListJson.length(); ++i) {
                    events.add(new CommunityNote(eventListJson.getJSONObject(i)));
                }
            }
        } else {
            events = null;
        }
    }
}
