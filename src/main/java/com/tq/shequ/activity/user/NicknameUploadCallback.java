/*
 * Handles the server reply to a nickname change. It ignores replies that arrive after the activity
 * is closing or after the session changed, and otherwise saves and shows the new nickname or shows
 * the error.
 */
package com.tq.shequ.activity.user;

import com.tq.shequ.UserSession;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;

class NicknameUploadCallback implements ResponseCallback {
	
	final UserDetailActivity activity;
	private final String requestSid;
	/**
	 * The nickname the user submitted; the reply does not carry it back, so it is kept here for
	 * use on success.
	 */
	private final String nickname;

	NicknameUploadCallback(UserDetailActivity activity, String requestSid, String nickname) {
		this.activity=activity;
		this.requestSid=requestSid;
		this.nickname=nickname;
	}

	@Override
	public void onResult(BasicResponse response, String errMsg) {
		if(activity.isFinishing() || !UserSession.isCurrentSid(requestSid)) {
			// Cleared before returning so a stale reply does not leave the activity stuck in the
			// uploading state.
			activity.uploading=false;
			return;
		}
		
		activity.uploading=false;
		activity.hideLoading();
		if(response!=null && response.code==0) {
			UserSession.setUserNick(nickname);
			activity.nickText.setText(nickname);
		} else {
			activity.showToastText(errMsg);
		}
	}
}
