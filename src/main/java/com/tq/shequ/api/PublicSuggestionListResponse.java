/*
 * Turns a successful public-suggestion reply into a list of CommunityEvent objects.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.shequ.model.CommunityEvent;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicSuggestionListResponse extends BasicResponse {

  final PublicSuggestionListRequest request;

  /**
   * A raw list of CommunityEvent; it is empty on a success with no entries and null when code is
   * non-zero.
   */
  public final ArrayList suggestions;

  public PublicSuggestionListResponse(PublicSuggestionListRequest request, JSONObject response) throws JSONException {
    super(response);

    this.request = request;

    if (code == 0) {
      suggestions = new ArrayList();
      // Entries are read from the key suggesionList, spelled as written. When
      // JsonUtil.optJSONArray gives null or an empty array, the list stays empty.
      JSONArray suggestionListJson = JsonUtil.optJSONArray(response, "suggesionList");
      if (suggestionListJson != null && suggestionListJson.length() > 0) {
        for (int i = 0; i < suggestionListJson.length(); i ++) {
          // An element that is not an object makes getJSONObject throw, so the whole parse fails.
          JSONObject json = suggestionListJson.getJSONObject(i);
          suggestions.add(new CommunityEvent(json));
        }
      }
    } else {
      suggestions = null;
    }
  }

}
