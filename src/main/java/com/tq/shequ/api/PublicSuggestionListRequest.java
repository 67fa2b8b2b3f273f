/*
 * Requests one page of a garden's public suggestions from /publicSuggestionList, sending the page
 * size and the last id seen, and parses the reply into a PublicSuggestionListResponse. It keeps
 * the base priority and method, so ApiClient.send issues a GET without checking for a session.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicSuggestionListRequest extends BaseRequest {

  private final String gardenId;

  private final int pageSize;

  private final String lastId;

  public PublicSuggestionListRequest(String gardenId, int pageSize, String lastId) {
    super("/publicSuggestionList");

    this.gardenId = gardenId;
    this.pageSize = pageSize;
    this.lastId = lastId;
  }

  @Override
  public RequestParams buildParams() {
    RequestParams params = super.buildParams();
    params.put("gardenId", gardenId);
    // pageSize is sent as a decimal string, so 20 becomes "20"; lastId is sent as given.
    params.put("pageSize", String.valueOf(pageSize));
    params.put("lastId", lastId);
    return params;
  }

  public PublicSuggestionListResponse parsePublicSuggestionList(JSONObject response) {
    PublicSuggestionListResponse result = null;
    try {
      // Malformed JSON is logged and null is returned.
      result = new PublicSuggestionListResponse(this, response);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }

  @Override
  public BasicResponse parseResponse(JSONObject response) {
    return parsePublicSuggestionList(response);
  }

}
