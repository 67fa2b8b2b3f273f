/*
 * Handles the result of a nickname change for TopicListActivity: on success the requested nickName
 * is stored in UserSession, otherwise the server message is shown. If the session is no longer
 * current or the activity is finishing, only the uploading flag is cleared.
 */
package com.tq.shequ.activity.forum;

import com.tq.shequ.UserSession;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;

class UserActionCallback implements ResponseCallback {
	final TopicListActivity	activity;
	private final String	sid;
	private final String	nickName;

	UserActionCallback(TopicListActivity activity, String sid, String nickName) {
		this.activity = activity;
		this.sid = sid;
		this.nickName = nickName;
	}

	@Override
	public void onResult(BasicResponse basic, String message) {
		if (activity.isFinishing() || !UserSession.isCurrentSid(sid)) {
			activity.uploading = false;
			return;
		}

		if (basic != null && basic.code == 0) {
			UserSession.setUserNick(nickName);
		} else {
			activity.showToastText(message);
		}
		// Both outcomes hide the loading indicator and redraw the panels.
		activity.hideLoading();
		activity.uploading = false;
		activity.updatePanels();
	}
}
