/*
 * Fetches one note floor by id from /noteFloorInfo and parses it into a NoteFloorInfoResponse. It
 * keeps the base priority and method, so ApiClient.send issues a GET with no session check and
 * adds sid only if UserSession has one.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteFloorInfoRequest extends BaseRequest {

  private final String noteFloorId;

  public NoteFloorInfoRequest(String noteFloorId) {
    super("/noteFloorInfo");

    this.noteFloorId = noteFloorId;
  }

  @Override
  public RequestParams buildParams() {
    RequestParams params = super.buildParams();
    params.put("noteFloorId", noteFloorId);
    return params;
  }

  public NoteFloorInfoResponse parseNoteFloorInfo(JSONObject response) {
    NoteFloorInfoResponse result = null;
    try {
      // A missing required field throws JSONException, which becomes a null result here.
      result = new NoteFloorInfoResponse(this, response);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }

  @Override
  public BasicResponse parseResponse(JSONObject response) {
    return parseNoteFloorInfo(response);
  }

}
