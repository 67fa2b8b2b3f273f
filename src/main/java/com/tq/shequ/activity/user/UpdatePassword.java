/*
 * Change-password screen for signed-in users. The title bar's save button checks the old, new and
 * confirmed passwords on the device, then sends a change request with the session id. The back
 * arrow hides the keyboard and closes the screen, and the forgotten-password link opens
 * FindPassword in place of this screen. The submitting flag blocks a second submit while one is
 * pending.
 */
package com.tq.shequ.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tq.utils.NetworkUtils;
import com.tq.shequ.BaseActivity;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.ChangePasswordRequest;

/**
 * 更新密码
 */
public class UpdatePassword extends BaseActivity implements View.OnClickListener {
	private TextView oldPasswordInput;

	private TextView newPasswordInput;

	private TextView confirmPasswordInput;

	/**
	 * Set when a request is sent, and read by checkInputAndSubmit to refuse a second submit.
	 */
	boolean submitting;

	private void initTitleBar() {
		((TextView) findViewById(R.id.action_title))
				.setText(R.string.update_password);

		Button button = (Button) findViewById(R.id.action_right);
		button.setText(R.string.save);

		findViewById(R.id.action_back).setVisibility(View.VISIBLE);
		findViewById(R.id.action_back).setOnClickListener(this);

		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(this);
	}

	@Override
	protected boolean requiresLogin() {
		return true;
	}

	private void updatePassword(String oldPassword, String newPassword) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			// The request carries the current session id from UserSession.
			ChangePasswordRequest request = new ChangePasswordRequest(
					UserSession.getSid(), oldPassword, newPassword);
			new ApiResponseHandler(request, new UpdatePasswordCallback(this));

			// The flag is set only after the network check passes, so an attempt made while
			// offline can be retried at once.
			submitting = true;
			showLoadingResource(R.string.loading_update_password);
			ApiClient.send(request);
		} else {
			showToast(R.string.errcode_network_unavailable);
		}
	}

	private void checkInputAndSubmit() {
		String oldPassword = oldPasswordInput.getText().toString();
		String newPassword = newPasswordInput.getText().toString();
		String confirmPassword = confirmPasswordInput.getText().toString();

		// The pending check runs before any field is checked.
		if (submitting) {
			showToast(R.string.wait_for_remote_finish);
			return;
		}

		// Old and new passwords must each be at least 6 characters, and an empty one fails the
		// same way; for example, a 5-character new password shows password_error_new.
		if (TextUtils.isEmpty(oldPassword)
				|| oldPassword.length() < 6) {
			showToast(R.string.password_error_old);
			return;
		}

		if (TextUtils.isEmpty(newPassword)
				|| newPassword.length() < 6) {
			showToast(R.string.password_error_new);
			return;
		}

		// The confirmation must match exactly, including case and whitespace.
		if (!newPassword.equals(confirmPassword)) {
			showToast(R.string.password_error_same);
			return;
		}

		updatePassword(oldPassword, newPassword);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_back: {
			hideKeyboard(null);
			finish();
			break;
		}
		case R.id.action_right: {
			checkInputAndSubmit();
			break;
		}
		case R.id.find_password: {
			// FindPassword replaces this screen instead of opening on top of it.
			startActivity(new Intent(this, FindPassword.class));
			finish();
			break;
		}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_update_password);

		initTitleBar();

		oldPasswordInput = (TextView) findViewById(R.id.password);
		newPasswordInput = (TextView) findViewById(R.id.password1);
		confirmPasswordInput = (TextView) findViewById(R.id.password2);

		findViewById(R.id.find_password).setOnClickListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("UpdatePassword");
		PageTracker.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart("UpdatePassword");
		PageTracker.onResume(this);
	}
}
