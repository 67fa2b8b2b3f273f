package com.tq.shequ.activity.forum;

import com.tq.shequ.R;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;

/**
 * Handles a reply deletion. On success the reply matching replyId is removed locally. On failure the
 * list is unchanged.
 */
class TopicFloorDeleteCallback implements ResponseCallback {
	final TopicFloorInfoActivity	activity;
	private final String			replyId;

	TopicFloorDeleteCallback(TopicFloorInfoActivity activity, String replyId) {
		this.activity = activity;
		this.replyId = replyId;
	}

	@Override
	public void onResult(BasicResponse result, String message) {
		if (activity.isFinishing()) {
			return;
		}
		// Both flags are cleared on success and failure alike, so another delete can start.
		activity.hideLoading();
		activity.deleting = false;
		if (result != null && result.code == 0) {
			activity.showToast(R.string.delete_topic_reply_success);

			activity.removeReply(replyId);
		} else {
			activity.showToastText(message);
		}
	}
}
