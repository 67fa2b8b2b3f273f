/*
 * Builds CommunityNote items from the noteEvents array and reads the server's nowDate with
 * DateFormatUtil.parseCompactDateTime. On a nonzero code the list is null and nowDate is 0.
 */
package com.tq.shequ.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tq.shequ.model.CommunityNote;
import com.tq.shequ.util.DateFormatUtil;
import com.tq.shequ.util.JsonUtil;

/**
 * 社区日事列表 响应
 */
public class NoteEventListResponse extends BasicResponse {

	final NoteEventListRequest request;

	public final ArrayList<CommunityNote> noteEvents;
	
	public final long nowDate;

	public NoteEventListResponse(NoteEventListRequest request, JSONObject json)
			throws JSONException {
		super(json);
		this.request = request;
		if (this.code == 0) {
			noteEvents = new ArrayList<CommunityNote>();

			final JSONArray array = JsonUtil.optJSONArray(json, "noteEvents");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					noteEvents.add(new CommunityNote(array.getJSONObject(i)));
				}
			}
			
			// Read after the list, and getString throws if nowDate is missing, so the whole
			// response is lost even when the notes parsed correctly.
			nowDate = DateFormatUtil.parseCompactDateTime(
		            json.getString("nowDate"));
		} else {
			noteEvents = null;
			nowDate = 0;
		}

	}

}
