/*
 * Reads the new topic's id from a successful add-topic reply.
 */
package com.tq.shequ.api;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNoteTopicResponse extends BasicResponse {

  final AddNoteTopicRequest request;

  public final String topicId;

  public AddNoteTopicResponse(AddNoteTopicRequest request, JSONObject response) throws JSONException {
    super(response);

    this.request = request;
    // The id field is needed only when code is 0, and a missing id then throws JSONException; any
    // other code leaves topicId null.
    if (code == 0) {
      topicId = response.getString("id");
    } else {
      topicId = null;
    }
  }
}
