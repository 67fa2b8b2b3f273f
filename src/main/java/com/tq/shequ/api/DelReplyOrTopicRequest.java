/*
 * Deletes the topic or reply identified by topicOrReplyId via /delReplyOrTopic and parses the
 * reply into a DelReplyOrTopicResponse. Priority 2 makes ApiClient.send require a stored session
 * id and user id, and method 2 sends the request by POST.
 */
package com.tq.shequ.api;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DelReplyOrTopicRequest extends BaseRequest {

  private final String sessionId;

  private final String topicOrReplyId;

  private final int type;

  public DelReplyOrTopicRequest(String sessionId, String topicOrReplyId, int type) {
    super("/delReplyOrTopic");
    this.sessionId = sessionId;
    this.topicOrReplyId = topicOrReplyId;
    this.type = type;
  }

  @Override
  public RequestParams buildParams() {
    RequestParams params = super.buildParams();
    params.put("sid", sessionId);
    params.put("topicOrReplyId", topicOrReplyId);
    // type is passed through as given and converted with String.valueOf, so 1 is sent as "1".
    params.put("type", String.valueOf(type));
    return params;
  }

  public DelReplyOrTopicResponse parseDelReplyOrTopic(JSONObject response) {
    DelReplyOrTopicResponse result = null;
    try {
      // Malformed JSON is logged and null is returned.
      result = new DelReplyOrTopicResponse(this, response);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }

  @Override
  public int getPriority() {
    return 2;
  }

  @Override
  public BasicResponse parseResponse(JSONObject response) {
    return parseDelReplyOrTopic(response);
  }

  @Override
  public int getMethod() {
    return 2;
  }
}
