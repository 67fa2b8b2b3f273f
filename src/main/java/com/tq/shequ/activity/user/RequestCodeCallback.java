/*
 * Handles the reply to FindPassword's code request. A reply is dropped if the screen is closing or
 * its send time no longer matches lastCodeRequest. Success shows the code step for the stored
 * phone; failure shows a toast and, at step 2, re-enables the countdown button.
 */
package com.tq.shequ.activity.user;

import com.tq.shequ.R;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;

class RequestCodeCallback implements ResponseCallback {
	final FindPassword findPassword;

	private final long requestTime;

	RequestCodeCallback(FindPassword findPassword, long requestTime) {
		this.findPassword = findPassword;
		this.requestTime = requestTime;
	}

	@Override
	public void onResult(BasicResponse response, String errMessage) {
		if (findPassword.isFinishing()
				|| requestTime != findPassword.lastCodeRequest) {
			return;
		}

		if (response != null && response.code == 0) {
			findPassword.showCodeStep(findPassword.phone);
			findPassword.showToast(R.string.msm_request_code_success);
		} else {
			findPassword.showToastText(errMessage);
			if (findPassword.step == 2) {
				findPassword.countDownButton.setEnabled(true);
			}
		}

		// Cleared after either outcome, so a later reply that carries this same time no longer
		// matches.
		findPassword.lastCodeRequest = 0;
		findPassword.hideLoading();
	}
}
