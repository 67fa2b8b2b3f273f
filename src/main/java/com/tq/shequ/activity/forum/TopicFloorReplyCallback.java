/*
 * Finishes a reply posted from TopicFloorInfoActivity. The input is re-enabled either way, and on
 * success the selection is reset and the next replies are loaded.
 */
package com.tq.shequ.activity.forum;

import com.tq.shequ.R;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;

class TopicFloorReplyCallback implements ResponseCallback {
	final TopicFloorInfoActivity	activity;

	TopicFloorReplyCallback(TopicFloorInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(BasicResponse basic, String message) {
		if (activity.isFinishing()) {
			return;
		}

		activity.submitting = false;
		activity.hideLoading();
		activity.updateInputState();
		if (basic != null && basic.code == 0) {
			activity.showToast(R.string.create_floor_success);
			// Set to -2 before calling selectPosition(-1), so the stored value differs from the
			// one passed.
			activity.selectedPosition = -2;
			activity.selectPosition(-1);
			activity.loadMore();
		} else {
			activity.showToastText(message);
		}
	}

}
