/*
 * Applies one page of topic search results to SearchTopicActivity, either replacing the list or
 * appending to it. A response whose searchId no longer matches the activity's searchTime is
 * dropped, so only the latest search updates the list, the hasMore flag and the footer.
 */
package com.tq.shequ.activity.forum;

import com.tq.shequ.R;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.NoteTopicListResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.model.Topic;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;

class SearchTopicCallback implements ResponseCallback {
	final SearchTopicActivity	activity;
	private final long			searchId;
	private final boolean		append;

	SearchTopicCallback(SearchTopicActivity activity, long searchId, boolean append) {
		this.activity = activity;
		this.searchId = searchId;
		this.append = append;
	}

	@Override
	public void onResult(BasicResponse result, String message) {
		// Results are stale once a newer search has changed searchTime since this request.
		if (activity.isFinishing() || searchId != activity.searchTime) {
			return;
		}
		activity.loading = false;
		if (result != null && result.code == 0) {
			NoteTopicListResponse resp = (NoteTopicListResponse) result;
			if (activity.topics == null) {
				activity.topics = new ArrayList<Topic>();
			}

			if (append) {
				activity.topics.addAll(resp.noteTopics);
			} else {
				activity.topics.clear();
				activity.topics.addAll(resp.noteTopics);
			}

			// Pages hold 10 results: a short or empty page ends paging.
			if (CollectionUtil.isEmpty(resp.noteTopics) || resp.noteTopics.size() < 10) {
				activity.hasMore = false;
			} else {
				activity.hasMore = true;
			}

			activity.adapter.notifyDataSetChanged();
			activity.showFooterMessage(activity.getString(R.string.topic_search_none));
		} else {
			// On failure, an appended page leaves hasMore true, while a failed first page sets it
			// false.
			activity.hasMore = append;
			activity.showToastText(message);
			activity.showFooterMessage(message);
		}
	}
}
