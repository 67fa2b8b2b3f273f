/*
 * Completes a login request for the Login screen. A successful reply builds a User from the phone
 * and the response fields, opens the session, starts push and server sync, then moves on to the
 * next screen; a failure shows the error text.
 */
package com.tq.shequ.activity.user;

import com.tq.shequ.R;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.LoginResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.model.User;
import com.tq.shequ.msg.PushUtil;
import com.tq.shequ.util.ServerSyncHelper;

class LoginCallback implements ResponseCallback {
	final Login login;

	LoginCallback(Login login, String phone) {
		this.login = login;
		this.phone = phone;
	}

	private final String phone;

	@Override
	public void onResult(BasicResponse response, String errMessage) {
		// A reply counts as stale if the screen is closing, a different phone has been submitted
		// since, or the screen is already leaving. loginInProgress is still cleared so that a new
		// attempt can start.
		if (login.isFinishing() || !phone.equals(login.pendingPhone)
				|| login.navigatingAway) {
			login.loginInProgress = false;
			return;
		}

		login.loginInProgress = false;
		login.hideLoading();

		if (response != null && response.code == 0) {
			LoginResponse res = (LoginResponse) response;
			// save login result
			User user = new User();
			user.setPhone(phone);
			user.setNickName(res.nickName);
			user.setLogo(res.logo);
			user.setId(res.userId);

			// The session id is stored first; push work, basic sync and message sync then start in
			// that order.
			UserSession.login(res.sid, user);
			PushUtil.startWork(login);
			ServerSyncHelper.syncBasicInfo();
			ServerSyncHelper.syncMessageInfo();

			login.showToast(R.string.login_success);
			login.goToNextScreen();
		} else {
			login.showToastText(errMessage);
		}
	}
}
