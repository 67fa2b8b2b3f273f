/*
 * Reads a note floor and its host user from a successful reply.
 */
package com.tq.shequ.api;

import com.tq.shequ.model.Reply;
import com.tq.shequ.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteFloorInfoResponse extends BasicResponse {

  final NoteFloorInfoRequest request;

  public final Reply noteFloor;

  public final User host;

  public NoteFloorInfoResponse(NoteFloorInfoRequest request, JSONObject response) throws JSONException {
    super(response);

    this.request = request;

    // On code 0, the Reply is built from the whole response object and host from the required host
    // object, and a missing host throws JSONException. Other codes leave both null.
    if (code == 0) {
      noteFloor = new Reply(response);
      host = new User(response.getJSONObject("host"));
    } else {
      noteFloor = null;
      host = null;
    }
  }
}
