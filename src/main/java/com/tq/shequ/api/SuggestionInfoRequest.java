/*
 * Loads a suggestion and a page of its answers from /suggestionInfo, sending the session id, the
 * suggestion id, the page size and the last id seen, and parses the reply into a
 * SuggestionInfoResponse. It uses GET and the base priority, so ApiClient.send runs no session
 * check.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionInfoRequest extends BaseRequest {

  private final String sessionId;

  private final String suggestionId;
  
  private final int pageSize;
  
  private final String lastId;

  public SuggestionInfoRequest(String sessionId, String suggestionId, int pageSize, String lastId) {
    super("/suggestionInfo");

    this.sessionId = sessionId;
    this.suggestionId = suggestionId;
    this.pageSize = pageSize;
    this.lastId = lastId;
  }

  @Override
  public RequestParams buildParams() {
    RequestParams params = super.buildParams();
    params.put("sid", sessionId);
    // The id is sent under the key suggesionId, spelled as written.
    params.put("suggesionId", suggestionId);
    params.put("pageSize", String.valueOf(pageSize));
    params.put("lastId", lastId);
    return params;
  }

  public SuggestionInfoResponse parseSuggestionInfo(JSONObject response) {
    SuggestionInfoResponse result = null;
    try {
      // A reply that lacks required fields becomes null here.
      result = new SuggestionInfoResponse(this, response);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }

  @Override
  public BasicResponse parseResponse(JSONObject response) {
    return parseSuggestionInfo(response);
  }

}
