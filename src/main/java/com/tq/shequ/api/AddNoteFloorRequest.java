/*
 * Builds the request that adds a floor, with optional images, to a note topic at /addNoteFloor and
 * parses the result into an AddNoteFloorResponse. Images are compressed while buildParams runs,
 * and ApiClient.send calls buildParams on the sender's thread.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.lib.net.http.RequestParams;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.ImageCompressor;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNoteFloorRequest extends BaseRequest {

  private final String sessionId;
  
  private final String noteTopicId;
  
  private final String content;
  
  /**
   * A raw list whose elements buildParams casts to String file paths.
   */
  private final ArrayList imagePaths;

  public AddNoteFloorRequest(String sessionId, String noteTopicId, String content, ArrayList paths) {
    super("/addNoteFloor");
    this.sessionId = sessionId;
    this.noteTopicId = noteTopicId;
    this.content = content;
    this.imagePaths = paths;
  }

  @Override
  public RequestParams buildParams() {
    RequestParams params = super.buildParams();
    params.put("sid", sessionId);
    params.put("noteTopicId", noteTopicId);
    params.put("content", content);
    // Skipped when CollectionUtil.isEmpty reports the list empty. Otherwise each path is
    // compressed and attached under the same key imgs, so three paths give three imgs parts, each
    // named bitmap.jpeg.
    if (!CollectionUtil.isEmpty(imagePaths)) {
      for (int i = 0; i < imagePaths.size(); i ++) {
        params.putFile("imgs", ImageCompressor.compressFile((String)imagePaths.get(i)), "bitmap.jpeg");
      }
    }
    return params;
  }

  public AddNoteFloorResponse parseAddNoteFloor(JSONObject response) {
    AddNoteFloorResponse result = null;
    try {
      result = new AddNoteFloorResponse(this, response);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }

  @Override
  public int getPriority() {
    // Priority 2 means ApiClient.send needs a stored session id and user id, and method 2 below
    // sends the request by POST.
    return 2;
  }

  @Override
  public BasicResponse parseResponse(JSONObject response) {
    return parseAddNoteFloor(response);
  }

  @Override
  public int getMethod() {
    return 2;
  }
}
