/*
 * Holds the reply to a delete call with its request; only the code and message from BasicResponse
 * carry data.
 */
package com.tq.shequ.api;

import org.json.JSONException;
import org.json.JSONObject;

public class DelReplyOrTopicResponse extends BasicResponse {

  final DelReplyOrTopicRequest request;

  public DelReplyOrTopicResponse(DelReplyOrTopicRequest request, JSONObject response) throws JSONException {
    super(response);
    this.request = request;
  }
}
