/*
 * Submits a suggestion, or a follow-up under parentId, to /addSuggestion with a type, optional
 * images and an anonymity flag, and parses the reply into an AddSuggestionResponse. The flag is
 * fixed at construction from the caller's choice and the login state, and the images are
 * compressed when ApiClient.send calls buildParams. Unlike the other posting requests shown, it
 * keeps the default priority 1, so send runs no session check before posting.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.lib.net.http.RequestParams;
import com.tq.shequ.UserSession;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.ImageCompressor;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSuggestionRequest extends BaseRequest {

  private final String sessionId;

  private final String gardenId;
  
  private final String question;

  private final ArrayList imagePaths;
  
  private final String suggestionType;

  /**
   * Holds 1 or 0 and is sent as a string.
   */
  private final int anonymity;

  private final String parentId;

  public AddSuggestionRequest(String sessionId, String gardenId, String question, ArrayList paths, boolean anonymous, String parentId, String suggestionType) {
    super("/addSuggestion");
    this.sessionId = sessionId;
    this.gardenId = gardenId;
    this.question = question;
    this.imagePaths = paths;
    this.parentId = parentId;
    this.suggestionType = suggestionType;
    // 1 = anonymous, 0 = posted under the logged-in user
    if (anonymous || !UserSession.isLoggedIn()) {
      this.anonymity = 1;
    } else {
      this.anonymity = 0;
    }
  }

  @Override
  public RequestParams buildParams() {
    RequestParams params = super.buildParams();
    params.put("sid", sessionId);
    params.put("gardenId", gardenId);
    params.put("question", question);
    params.put("parentId", parentId);
    params.put("suggestionType", suggestionType);
    params.put("anonymity", String.valueOf(anonymity));
    // Images are attached under the repeated key imgs, each compressed from its path and named
    // bitmap.jpeg.
    if (!CollectionUtil.isEmpty(imagePaths)) {
      for (int i = 0; i < imagePaths.size(); i ++) {
        params.putFile("imgs", ImageCompressor.compressFile((String)imagePaths.get(i)), "bitmap.jpeg");
      }
    }
    return params;
  }

  public AddSuggestionResponse parseAddSuggestion(JSONObject response) {
    AddSuggestionResponse result = null;
    try {
      result = new AddSuggestionResponse(this, response);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }

  @Override
  public BasicResponse parseResponse(JSONObject response) {
    return parseAddSuggestion(response);
  }

  @Override
  public int getMethod() {
    // Method 2 sends the request through client.post.
    return 2;
  }
}
