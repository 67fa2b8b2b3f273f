/*
 * Handles the server reply to a new-topic submission. It clears CreateTopicActivity's submitting
 * flag and loading indicator, then either opens the created topic and closes the form, or shows
 * the server message.
 */
package com.tq.shequ.activity.forum;

import com.tq.shequ.R;
import com.tq.shequ.api.AddNoteTopicResponse;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;

class CreateTopicCallback implements ResponseCallback {
	final CreateTopicActivity	activity;

	CreateTopicCallback(CreateTopicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(BasicResponse result, String message) {
		if (activity.isFinishing()) {
			return;
		}

		activity.submitting = false;
		activity.hideLoading();
		if (result != null && result.code == 0) {
			activity.showToast(R.string.create_topic_success);

			// The cast relies on a successful create returning AddNoteTopicResponse, whose topicId
			// opens the new topic before this screen finishes.
			AddNoteTopicResponse resp = (AddNoteTopicResponse) result;
			TopicInfoActivity.start(activity, resp.topicId, null);

			activity.finish();
		} else {
			activity.showToastText(message);
		}
	}
}
