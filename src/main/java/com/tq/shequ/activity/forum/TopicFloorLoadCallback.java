/*
 * Appends one page of floor replies to TopicFloorInfoActivity's list and points the floor model at
 * that same list. A page shorter than 20 marks the end, so the floor's reply count is set to the
 * number of replies now loaded. The loadingMore flag and the footer are reset after both success
 * and failure.
 */
package com.tq.shequ.activity.forum;

import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.NoteFloorReplyListResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.model.FloorReply;

import java.util.ArrayList;

class TopicFloorLoadCallback implements ResponseCallback {
	final TopicFloorInfoActivity	activity;

	TopicFloorLoadCallback(TopicFloorInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(BasicResponse basic, String message) {
		if (activity.isFinishing()) {
			return;
		}

		if (basic != null && basic.code == 0) {
			if (activity.replies == null) {
				activity.replies = new ArrayList<FloorReply>();
			}
			NoteFloorReplyListResponse resp = (NoteFloorReplyListResponse) basic;
			activity.replies.addAll(resp.floorReplys);
			activity.replyAdapter.notifyDataSetChanged();

			// The floor gets the activity's list itself, so later additions show up in both.
			activity.floor.setFloorReplys(activity.replies);

			if (resp.floorReplys.size() < 20) {
				activity.floor.setReplyNum(activity.replies.size());
			}
		} else {
			activity.showToastText(message);
		}

		activity.loadingMore = false;
		activity.updateFooter();
	}
}
