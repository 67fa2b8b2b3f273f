/*
 * Extracts the optional advertisement from a start-ad reply.
 */
package com.tq.shequ.api;

import com.tq.shequ.model.Advertisement;

import org.json.JSONException;
import org.json.JSONObject;

public class StartAdResponse extends BasicResponse {

  final StartAdRequest request;

  public final Advertisement advertise;

  public StartAdResponse(StartAdRequest request, JSONObject response) throws JSONException {
    super(response);

    this.request = request;

    // advertise is set only when code is 0 and the reply has an advertise object; in every other
    // case it is null, so callers must check for null.
    if (code == 0) {
      JSONObject json = response.optJSONObject("advertise");
      if (json != null) {
        advertise = new Advertisement(json);
      } else {
        advertise = null;
      }
    } else {
      advertise = null;
    }
  }
}
