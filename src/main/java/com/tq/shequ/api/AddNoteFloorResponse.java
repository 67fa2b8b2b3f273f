/*
 * Holds the server reply to an add-floor call together with its request; code and message come
 * from BasicResponse.
 */
package com.tq.shequ.api;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNoteFloorResponse extends BasicResponse {

  final AddNoteFloorRequest request;

  public AddNoteFloorResponse(AddNoteFloorRequest request, JSONObject response) throws JSONException {
    super(response);
    this.request = request;
  }
}
