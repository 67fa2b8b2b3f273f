/*
 * Fetches the list of suggestion types from /getSuggestionType using only the base parameters, as
 * a GET with no session check, and parses the reply into a SuggestionTypeResponse.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionTypeRequest extends BaseRequest {

  public SuggestionTypeRequest() {
    super("/getSuggestionType");
  }

  @Override
  public RequestParams buildParams() {
    return super.buildParams();
  }

  public SuggestionTypeResponse parseSuggestionType(JSONObject response) {
    SuggestionTypeResponse result = null;
    try {
      // Malformed JSON is logged and null is returned.
      result = new SuggestionTypeResponse(this, response);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }

  @Override
  public BasicResponse parseResponse(JSONObject response) {
    return parseSuggestionType(response);
  }
}
