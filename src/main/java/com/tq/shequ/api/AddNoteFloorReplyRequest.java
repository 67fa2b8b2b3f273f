/*
 * Builds the request that posts a reply under a note floor to /addNoteFloorReply and turns the
 * server's JSON into an AddNoteFloorReplyResponse. ApiClient.send reads getPriority and getMethod
 * and calls buildParams, and ApiResponseHandler later calls parseResponse.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNoteFloorReplyRequest extends BaseRequest {

  private final String sessionId;

  private final String noteFloorId;

  private final String content;

  private final String floorReply;

  public AddNoteFloorReplyRequest(String sessionId, String noteFloorId, String floorReply, String content) {
    super("/addNoteFloorReply");
    this.sessionId = sessionId;
    this.noteFloorId = noteFloorId;
    this.floorReply = floorReply;
    this.content = content;
  }

  @Override
  public RequestParams buildParams() {
    // Starts from the base parameters, then puts sid again with the session id given to the
    // constructor.
    RequestParams params = super.buildParams();
    params.put("sid", sessionId);
    params.put("noteFloorId", noteFloorId);
    params.put("content", content);
    params.put("floorReply", floorReply);
    return params;
  }

  public AddNoteFloorReplyResponse parseAddNoteFloorReply(JSONObject response) {
    AddNoteFloorReplyResponse result = null;
    try {
      // A JSONException from the response constructor is logged and null is returned, which
      // ApiResponseHandler reports with its JSON-error message.
      result = new AddNoteFloorReplyResponse(this, response);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }

  @Override
  public int getPriority() {
    // Priority 2 makes ApiClient.send refuse the request when no session id or user id is stored.
    return 2;
  }

  @Override
  public BasicResponse parseResponse(JSONObject response) {
    return parseAddNoteFloorReply(response);
  }

  @Override
  public int getMethod() {
    // Method 2 makes ApiClient.send use client.post.
    return 2;
  }
}
