/*
 * Applies one page of a group's topic list to TopicListActivity. A response is dropped if the
 * activity is closing, or if the current garden or group differs from the one that made the
 * request. On success the page is appended or replaces the list, and refreshMode is set from the
 * page size. After either outcome the loading flag, refresh indicator, empty view and last-updated
 * label are updated.
 */
package com.tq.shequ.activity.forum;

import com.tq.shequ.ShequApplication;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.NoteTopicListResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.model.Topic;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;

class TopicListLoadCallback implements ResponseCallback {
	final TopicListActivity		activity;
	private final String		gardenId;
	private final String		groupId;
	private final boolean		more;

	TopicListLoadCallback(TopicListActivity activity, String gardenId, String groupId, boolean more) {
		this.activity = activity;
		this.gardenId = gardenId;
		this.groupId = groupId;
		this.more = more;
	}

	@Override
	public void onResult(BasicResponse basic, String message) {
		if (activity.isFinishing()) {
			return;
		}

		// gardenId and groupId captured for the request must be non-null, since equals is called
		// on them.
		if (!gardenId.equals(ShequApplication.getInstance().getGardenId())
		    || !groupId.equals(activity.groupId)) {
			return;
		}

		if (basic != null && basic.code == 0) {
			NoteTopicListResponse resp = (NoteTopicListResponse) basic;
			if (activity.topics == null) {
				activity.topics = new ArrayList<Topic>();
			}

			// When more is true the page is appended. Otherwise the list is replaced and
			// refreshTime is reset.
			if (more) {
				activity.topics.addAll(resp.noteTopics);
			} else {
				// Only a full reload stamps refreshTime; appended pages keep the previous time.
				activity.refreshTime = System.currentTimeMillis();
				activity.topics.clear();
				activity.topics.addAll(resp.noteTopics);
			}

			// a page shorter than 20 items means there is nothing more to load
			if (CollectionUtil.isEmpty(resp.noteTopics) || resp.noteTopics.size() < 20) {
				// refreshMode is 1 for a last page and 3 when a full page of 20 came back.
				activity.refreshMode = 1;
			} else {
				activity.refreshMode = 3;
			}

			activity.adapter.notifyDataSetChanged();
		} else {
			activity.showToastText(message);
		}

		// Runs after success and failure alike.
		activity.loading = false;
		activity.finishRefreshing();
		activity.updateEmptyView();
		activity.updateLastUpdated();
	}
}
