/*
 * Handles the reply to a password change: it clears the submitting state and then either closes
 * the screen with a success toast or shows the error text.
 */
package com.tq.shequ.activity.user;

import com.tq.shequ.R;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;

class UpdatePasswordCallback implements ResponseCallback {

	final UpdatePassword activity;
	
	UpdatePasswordCallback(UpdatePassword activity) {
		this.activity=activity;
	}

	@Override
	public void onResult(BasicResponse response, String errMsg) {
		// When the activity is finishing, nothing is touched, and even the submitting flag stays
		// as it is.
		if(activity.isFinishing()) return;
		
		// Clearing the flag allows another submit after a failure.
		activity.submitting=false;
		activity.hideLoading();
		if(response!=null && response.code==0) {
			activity.showToast(R.string.update_password_success);
			activity.finish();
		} else {
			activity.showToastText(errMsg);
		}
	}
}
