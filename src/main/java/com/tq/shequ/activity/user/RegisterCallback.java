/*
 * Completes registration when the signup reply arrives. Register stamps each request with a time,
 * and only the reply whose stamp matches lastRegisterTime is handled. On success a User is built
 * from the returned id and the entered phone, the session is logged in, and the screen closes.
 */
package com.tq.shequ.activity.user;

import com.tq.shequ.R;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.SignupResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.model.User;

class RegisterCallback implements ResponseCallback {
	
	final Register register;
	/**
	 * Stamp of the request this callback belongs to; a newer request replaces lastRegisterTime, so
	 * an older reply fails the check and is dropped.
	 */
	private final long requestTime;
	private final String phone;

	RegisterCallback(Register register, long requestTime, String phone) {
		this.register=register;
		this.requestTime=requestTime;
		this.phone=phone;
	}

	@Override
	public void onResult(BasicResponse response, String errMsg) {
		if(register.isFinishing()) return;
		// A reply whose stamp does not match leaves the loading state alone, because the newer
		// request still owns it.
		if(requestTime==register.lastRegisterTime) {
			if (response != null && response.code == 0) {
				SignupResponse rsp = (SignupResponse)response;
				User user=new User();
				user.setId(rsp.userId);
				user.setPhone(phone);
				// The session is started with the returned sid and a User holding only the id and
				// the phone number.
				UserSession.login(rsp.sid, user);
				register.showToast(R.string.register_success);
				register.finish();
			} else {
				register.showToastText(errMsg);
			}
			// Resetting to 0 marks that no registration is pending.
			register.lastRegisterTime=0;
			register.hideLoading();
		}
	}
}
