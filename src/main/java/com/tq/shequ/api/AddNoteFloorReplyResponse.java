/*
 * Wraps the server reply to an add-floor-reply call and keeps the request that produced it; code
 * and message come from BasicResponse.
 */
package com.tq.shequ.api;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNoteFloorReplyResponse extends BasicResponse {

  final AddNoteFloorReplyRequest request;

  public AddNoteFloorReplyResponse(AddNoteFloorReplyRequest request, JSONObject response) throws JSONException {
    super(response);
    this.request = request;
  }
}
