/*
 * Handles the reply to FindPassword's password reset. A reply is ignored while the screen is
 * closing or when its send time differs from lastPasswordRequest. Success shows a toast and closes
 * the screen; failure shows the server message.
 */
package com.tq.shequ.activity.user;

import com.tq.shequ.R;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;

class ResetPasswordCallback implements ResponseCallback {
	final FindPassword findPassword;

	private final long requestTime;

	ResetPasswordCallback(FindPassword findPassword, long requestTime) {
		this.findPassword = findPassword;
		this.requestTime = requestTime;
	}

	@Override
	public void onResult(BasicResponse response, String errMessage) {
		if (findPassword.isFinishing()
				|| requestTime != findPassword.lastPasswordRequest) {
			return;
		}

		if (response != null && response.code == 0) {
			findPassword.showToast(R.string.update_password_success);
			findPassword.finish();
		} else {
			findPassword.showToastText(errMessage);
		}

		// Cleared after either outcome; hideLoading runs even after finish on success.
		findPassword.lastPasswordRequest = 0;
		findPassword.hideLoading();
	}
}
