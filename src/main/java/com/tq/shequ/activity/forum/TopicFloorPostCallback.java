/*
 * Finishes posting a floor reply in TopicFloorInfoActivity2. The input is re-enabled either way,
 * and on success the reply target and draft are cleared before the next replies are fetched.
 */
package com.tq.shequ.activity.forum;

import com.tq.shequ.R;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;

class TopicFloorPostCallback implements ResponseCallback {
	final TopicFloorInfoActivity2	activity;

	TopicFloorPostCallback(TopicFloorInfoActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(BasicResponse basic, String message) {
		if (activity.isFinishing()) {
			return;
		}

		activity.replySubmitting = false;
		activity.hideLoading();
		// Runs after replySubmitting is cleared.
		activity.updateInputState();
		if (basic != null && basic.code == 0) {
			activity.showToast(R.string.create_floor_success);


			activity.currentReplyId = null;
			activity.draftContent = "";
			activity.replyEdit.setText(activity.draftContent);

			activity.loadMore();
		} else {
			activity.showToastText(message);
		}
	}
}
