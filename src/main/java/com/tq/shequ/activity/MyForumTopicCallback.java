/*
 * Applies a reply-list response to MyForumActivity and drops it if the screen is closing or the
 * session id changed. On success, a fresh load (loadMore false) clears replyList and stamps
 * replyLastUpdated, while a load-more appends. replyState follows the page-size rule, and the
 * list, time and state are saved to the session's reply data before the adapter refreshes. A
 * failure shows a toast only while the reply list is visible. Unless the result was dropped, it
 * clears replyLoading and updates the refresh, the empty view and the time label.
 */
package com.tq.shequ.activity;

import android.view.View;

import com.tq.shequ.UserSession;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.MyNoteReplysResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;

class MyForumTopicCallback implements ResponseCallback {
	final MyForumActivity forum;
	private final String sid;
	private final boolean loadMore;
	
	MyForumTopicCallback(MyForumActivity activity, String sid, boolean loadMore) {
		this.forum = activity;
		this.sid = sid;
		this.loadMore = loadMore;
	}

	@Override
	public void onResult(BasicResponse basicResponse, String errorText) {
		if (forum.isFinishing() || !UserSession.isCurrentSid(sid)) {
			return;
		}
		if (basicResponse != null && basicResponse.code == 0) {
			MyNoteReplysResponse response = (MyNoteReplysResponse) basicResponse;
			if (forum.replyList == null) {
				forum.replyList = new ArrayList();
			}
			// Merge data.
			if (!loadMore) {
				forum.replyLastUpdated = System.currentTimeMillis();
				forum.replyList.clear();
			}
			// A full page of 10 means more may follow (3), otherwise there is no more (1).
			if (!CollectionUtil.isEmpty(response.events) && response.events.size() >= 10) {
				forum.replyState = 3;
			} else {
				forum.replyState = 1;
			}
			forum.replyList.addAll(response.events);
			UserSession.getMyReplyData().save(forum.replyList, forum.replyLastUpdated, forum.replyState);
			// Update listview.
			forum.replyAdapter.notifyDataSetChanged();
		} else if (forum.replyListView.getVisibility() == View.VISIBLE) {
			forum.showToastText(errorText);
		}
		forum.replyLoading = false;
		forum.finishReplyRefresh(true);
		forum.updateReplyEmptyView();
		forum.updateReplyLastUpdated();
	}
}
