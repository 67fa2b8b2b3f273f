/*
 * Merges a page of floor replies into TopicFloorInfoActivity2 in either direction: loadMore pages
 * are appended at the bottom, and others are inserted at the front as earlier replies. A page
 * shorter than 20 marks that direction as exhausted. The matching loading flag and footer or
 * header are then updated.
 */
package com.tq.shequ.activity.forum;

import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.NoteFloorReplyListResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.model.FloorReply;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;

class TopicFloorPageCallback implements ResponseCallback {
	final TopicFloorInfoActivity2	activity;
	private final boolean			loadMore;

	TopicFloorPageCallback(TopicFloorInfoActivity2 activity, boolean loadMore) {
		this.activity = activity;
		this.loadMore = loadMore;
	}

	@Override
	public void onResult(BasicResponse basic, String message) {
		if (activity.isFinishing()) {
			return;
		}

		// Captured before the merge, so it tells whether this page went into an empty list.
		boolean wasEmpty = CollectionUtil.isEmpty(activity.replies);
		// Stays false on failure, so a failed page never marks the end.
		boolean last = false;

		if (basic != null && basic.code == 0) {
			NoteFloorReplyListResponse resp = (NoteFloorReplyListResponse) basic;

			if (activity.replies == null) {
				activity.replies = new ArrayList<FloorReply>();
			}

			if (loadMore) {
				activity.replies.addAll(resp.floorReplys);
			} else {
				activity.replies.addAll(0, resp.floorReplys);
			}

			if (resp.floorReplys.size() < 20) {
				last = true;
			}
			activity.replyAdapter.notifyDataSetChanged();
		} else {
			activity.showToastText(message);
		}

		if (loadMore) {
			activity.bottomLoading = false;
			activity.updateFooter(last);
			// After a bottom page lands in a list that was empty, the header is updated with
			// false.
			if (wasEmpty) {
				activity.updateHeaderVisibility(false);
			}
		} else {
			activity.topLoading = false;
			activity.updateHeaderVisibility(last);

		}
	}
}
