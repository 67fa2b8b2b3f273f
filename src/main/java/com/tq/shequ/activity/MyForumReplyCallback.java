package com.tq.shequ.activity;

import android.util.Log;
import android.view.View;

import com.tq.shequ.UserSession;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.MyNoteTopicsResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;

/**
 * Fills MyForumActivity's topic list from a MyNoteTopicsResponse. loadMore true appends a page,
 * false replaces the list.
 */
class MyForumReplyCallback implements ResponseCallback {
	final MyForumActivity forum;
	private final String sid;
	private final boolean loadMore;
	MyForumReplyCallback(MyForumActivity activity, String sid, boolean loadMore) {
		this.forum = activity;
		this.sid = sid;
		this.loadMore = loadMore;
	}

	@Override
	public void onResult(BasicResponse basicResponse, String errorText) {
		// Drops the result if the screen is closing or the session changed after the request.
		// sid holds the session id from request time.
		if (forum.isFinishing() || !UserSession.isCurrentSid(sid)) {
			return;
		}
		if (basicResponse != null && basicResponse.code == 0) {
			MyNoteTopicsResponse response = (MyNoteTopicsResponse) basicResponse;
			if (forum.topicList == null) {
				forum.topicList = new ArrayList();
			}
			// Merge data.
			if (!loadMore) {
				// The timestamp changes only on a full refresh, so appended pages keep the first
				// page's time.
				forum.topicLastUpdated = System.currentTimeMillis();
				forum.topicList.clear();
			}
			forum.topicList.addAll(response.noteTopics);
			// A full page of 10 means more may follow (3), otherwise there is no more (1).
			if (!CollectionUtil.isEmpty(response.noteTopics) && response.noteTopics.size() >= 10) {
				forum.topicState = 3;
			}  else {
				forum.topicState = 1;
			}
			
			Log.d("ABC", forum.topicList.size() + "--" + forum.topicLastUpdated+"--"+forum.topicState);
			// Caches the whole merged list with its timestamp and paging state.
			UserSession.getMyTopicData().save(forum.topicList, forum.topicLastUpdated, forum.topicState);
			// Update listview.
			forum.topicAdapter.notifyDataSetChanged();
			
		} else if (forum.topicListView.getVisibility() == View.VISIBLE) {
			// The error is shown only while the topic list is on screen.
			forum.showToastText(errorText);
		}

		// Runs on both success and failure, so a later request is never blocked.
		forum.topicLoading = false;
		forum.finishReplyRefresh(false);
		forum.updateTopicEmptyView();
		forum.updateTopicLastUpdated();
	}
}
