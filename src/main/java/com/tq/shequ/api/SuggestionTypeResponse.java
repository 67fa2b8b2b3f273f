/*
 * Builds a list of ServiceType objects from a successful suggestion-type reply.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.shequ.model.ServiceType;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionTypeResponse extends BasicResponse {

  final SuggestionTypeRequest request;

  /**
   * Empty on a success with no entries and null when code is non-zero.
   */
  public final ArrayList suggestionTypes;

  public SuggestionTypeResponse(SuggestionTypeRequest request, JSONObject response) throws JSONException {
    super(response);

    this.request = request;

    if (code == 0) {
      suggestionTypes = new ArrayList();
      // A missing or empty suggestionTypes array leaves the list empty, and an element that is not
      // an object throws and fails the whole parse.
      JSONArray suggestionTypesJson = JsonUtil.optJSONArray(response, "suggestionTypes");
      if (suggestionTypesJson != null && suggestionTypesJson.length() > 0) {
        for (int i = 0; i < suggestionTypesJson.length(); i ++) {
          JSONObject json = suggestionTypesJson.getJSONObject(i);
          suggestionTypes.add(new ServiceType(json));
        }
      }
    } else {
      suggestionTypes = null;
    }
  }
}
