/*
 * Pages through the floors of a note topic at /noteFloorList, sending the page size, the last seen
 * id and a direction value chosen from the constructor's flags. The reply is parsed into a
 * NoteFloorsResponse, and the request goes out as a GET with no session check.
 */
package com.tq.shequ.api;

import android.text.TextUtils;

import com.tq.lib.net.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteFloorListRequest extends BaseRequest {

  private final String noteTopicId;

  private final int pageSize;

  private final String lastId;

  /**
   * One of -1, 0 or 1, fixed at construction.
   */
  private final int direction;

  public NoteFloorListRequest(String noteTopicId, int pageSize, String lastId, boolean descending, boolean listForum) {
    super("/noteFloorList");
    this.noteTopicId = noteTopicId;
    this.pageSize = pageSize;
    this.lastId = lastId;
    // An empty or null lastId always gives -1, whatever the flags. With a lastId, descending with
    // listForum gives -1, descending without listForum gives 0, and ascending gives 1 whatever
    // listForum is.
    if (TextUtils.isEmpty(lastId)) {
      this.direction = -1;
    } else if (descending) {
      if (listForum) {
        this.direction = -1;
      } else {
        this.direction = 0;
      }
    } else {
      this.direction = 1;
    }
  }

  @Override
  public RequestParams buildParams() {
    RequestParams params = super.buildParams();
    params.put("noteTopicId", noteTopicId);
    params.put("pageSize", String.valueOf(pageSize));
    // lastId is sent as passed, possibly null on the first page.
    params.put("lastId", lastId);
    params.put("direction", String.valueOf(direction));
    return params;
  }

  public NoteFloorsResponse parseNoteFloorList(JSONObject response) {
    NoteFloorsResponse result = null;
    try {
      result = new NoteFloorsResponse(this, response);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }

  @Override
  public BasicResponse parseResponse(JSONObject response) {
    return parseNoteFloorList(response);
  }
}
