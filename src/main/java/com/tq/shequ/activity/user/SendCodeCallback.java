/*
 * Handles the reply to a request for a verification code. Only the reply whose time stamp matches
 * lastRequestCodeTime on Register is applied. Success moves the screen to step two; failure shows
 * the error and re-enables the countdown button.
 */
package com.tq.shequ.activity.user;

import com.tq.shequ.R;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;

class SendCodeCallback implements ResponseCallback {

	final Register register;
	private final long requestTime;
	
	SendCodeCallback(Register register, long requestTime) {
		this.register=register;
		this.requestTime=requestTime;
	}

	@Override
	public void onResult(BasicResponse response, String errMsg) {
		if (register.isFinishing()) return;
		// A stale reply, from before a newer code request, is ignored.
		if (requestTime==register.lastRequestCodeTime) {
			if (response != null && response.code == 0) {
				register.showStep2(register.phone);
				register.showToast(R.string.msm_request_code_success);
			} else {
				register.showToastText(errMsg);
				// The button is re-enabled only while the screen is still on the user step, so the
				// user can ask for a new code.
				if (register.step==Register.STEP_USER) register.countDownButton.setEnabled(true);
			}
			// Zero means no code request is pending.
			register.lastRequestCodeTime=0;
			register.hideLoading();
		}
	}
}
