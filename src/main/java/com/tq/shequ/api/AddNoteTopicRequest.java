/*
 * Creates a note topic in a garden and group, with a title, content and optional images, at
 * /addNoteTopic, and parses the reply into an AddNoteTopicResponse that carries the new topic's
 * id. Parameters and compressed images are gathered by buildParams when ApiClient.send runs.
 * Priority 2 makes send require a stored session id and user id first.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.lib.net.http.RequestParams;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.ImageCompressor;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNoteTopicRequest extends BaseRequest {

  private final String sessionId;

  private final String gardenId;

  private final String title;

  private final String content;

  /**
   * A raw list of file path strings; when it is null or empty, no images are attached.
   */
  private final ArrayList imagePaths;

  private final String groupId;

  public AddNoteTopicRequest(String sessionId, String gardenId, String title, String content, ArrayList paths, String groupId) {
    super("/addNoteTopic");
    this.sessionId = sessionId;
    this.gardenId = gardenId;
    this.title = title;
    this.content = content;
    this.imagePaths = paths;
    this.groupId = groupId;
  }

  @Override
  public RequestParams buildParams() {
    RequestParams params = super.buildParams();
    params.put("sid", sessionId);
    params.put("gardenId", gardenId);
    params.put("title", title);
    params.put("content", content);
    params.put("groupId", groupId);
    // Each path is compressed and attached under the repeated key imgs with the fixed file name
    // bitmap.jpeg.
    if (!CollectionUtil.isEmpty(imagePaths)) {
      for (int i = 0; i < imagePaths.size(); i ++) {
        params.putFile("imgs", ImageCompressor.compressFile((String)imagePaths.get(i)), "bitmap.jpeg");
      }
    }
    return params;
  }

  public AddNoteTopicResponse parseAddNoteTopic(JSONObject response) {
    AddNoteTopicResponse result = null;
    try {
      // A JSONException, such as a success reply without an id, is caught here and null is
      // returned.
      result = new AddNoteTopicResponse(this, response);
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
    return parseAddNoteTopic(response);
  }

  @Override
  public int getMethod() {
    // Method 2 routes the request through client.post.
    return 2;
  }
}
