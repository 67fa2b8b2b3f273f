/*
 * Reads the new suggestion's id from a successful add-suggestion reply.
 */
package com.tq.shequ.api;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSuggestionResponse extends BasicResponse {

  final AddSuggestionRequest request;

  public final String suggestionId;

  public AddSuggestionResponse(AddSuggestionRequest request, JSONObject response) throws JSONException {
    super(response);

    this.request = request;
    // The id is read only for code 0; if it is absent, JSONException is thrown and the request's
    // parse method returns null. Other codes leave suggestionId null.
    if (code == 0) {
      suggestionId = response.getString("id");
    } else {
      suggestionId = null;
    }
  }
}
