/*
 * Reads a page of answers for a suggestion, an end flag, and the newest question and answer ids.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import com.tq.shequ.model.Post;
import com.tq.shequ.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionInfoResponse extends BasicResponse {

  final SuggestionInfoRequest request;

  public final ArrayList answers;

  /**
   * Taken from the reply on success and fixed at 1 when code is non-zero.
   */
  public final int end;

  public final String newQuestionId;

  public final String newAnswerId;

  public SuggestionInfoResponse(SuggestionInfoRequest request, JSONObject response) throws JSONException {
    super(response);

    this.request = request;

    if (code == 0) {
      answers = new ArrayList();
      // end and newQuesId are required; if either is absent, JSONException is thrown and the
      // request's parse method returns null. newAnswerId goes through JsonUtil.optString instead.
      end = response.getInt("end");
      newQuestionId = response.getString("newQuesId");
      newAnswerId = JsonUtil.optString(response, "newAnswerId");

      JSONArray answersJson = JsonUtil.optJSONArray(response, "answers");
      // Each answer element becomes a Post, and a null or empty answers array leaves the list
      // empty.
      if (answersJson != null && answersJson.length() > 0) {
        for (int i = 0; i < answersJson.length(); i++) {
          JSONObject json = answersJson.getJSONObject(i);
          answers.add(new Post(json));
        }
      }
    } else {
      answers = null;
      end = 1;
      newQuestionId = null;
      newAnswerId = null;
    }
  }
}
