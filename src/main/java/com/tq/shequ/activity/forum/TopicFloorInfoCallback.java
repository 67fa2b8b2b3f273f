/*
 * Loads a floor's details into TopicFloorInfoActivity2, storing the floor and its topic host, then
 * binds the header. Responses for a floorId other than the activity's current one are ignored.
 */
package com.tq.shequ.activity.forum;

import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.NoteFloorInfoResponse;
import com.tq.shequ.api.ResponseCallback;

class TopicFloorInfoCallback implements ResponseCallback {
	final TopicFloorInfoActivity2	activity;
	private final String			floorId;

	TopicFloorInfoCallback(TopicFloorInfoActivity2 activity, String floorId) {
		this.activity = activity;
		this.floorId = floorId;
	}

	@Override
	public void onResult(BasicResponse basic, String message) {
		if (activity.isFinishing() || !floorId.equals(activity.floorId)) {
			return;
		}

		activity.floorLoading = false;
		if (basic != null && basic.code == 0) {
			NoteFloorInfoResponse resp = (NoteFloorInfoResponse) basic;
			activity.floor = resp.noteFloor;
			activity.topicCreator = resp.host;
			// A null message tells bindFloor there is no error; on failure the server message is
			// passed instead.
			activity.bindFloor(null);
			activity.replyAdapter.notifyDataSetChanged();
		} else {
			activity.bindFloor(message);
		}
	}
}
