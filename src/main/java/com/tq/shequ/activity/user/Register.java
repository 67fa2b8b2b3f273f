/*
 * Two-step sign-up screen. Step one checks the phone field and sends a "signup" code request. Step
 * two, shown by the package-visible showStep2, takes two matching passwords and the SMS code and
 * sends a signup request that also carries the push ids and the current garden id.
 * lastRequestCodeTime and lastRegisterTime each block a repeat request while nonzero, and each is
 * handed to its callback together with the request. Step two and its phone survive recreation
 * through saved state.
 */
package com.tq.shequ.activity.user;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tq.utils.NetworkUtils;
import com.tq.shequ.BaseActivity;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.SignupRequest;
import com.tq.shequ.api.ValidateCodeRequest;
import com.tq.shequ.msg.PushUtil;
import com.tq.shequ.view.CountDownButton;

public class Register extends BaseActivity implements View.OnClickListener {
	/**
	 * Step values: only STEP_USER is written to saved state.
	 */
	private static final int STEP_PHONE = 1;
	static final int STEP_USER = 2;

	private EditText phoneInput;
	private View step1View;
	private View step2View;
	private Button nextStepButton;
	private Button registerButton;

	EditText authCodeInput;

	CountDownButton countDownButton;

	private TextView password1Input;
	private TextView password2Input;
	private TextView hintText;
	
	private View backButton;

	String phone;

	int step = STEP_PHONE;

	/**
	 * Send times of the code and signup requests, with 0 meaning none is pending.
	 */
	long lastRequestCodeTime;
	long lastRegisterTime;

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver smsReceiver = new SmsCodeReceiver2(this);

	private void checkInputAndRegister() {
		final String password1 = password1Input.getText().toString();
		final String password2 = password2Input.getText().toString();

		// Checks run in order and stop at the first failure: password present, at least 6
		// characters, both copies equal, then the code present and at least 6 characters.
		if (TextUtils.isEmpty(password1)) {
			showToast(R.string.input_password);
			return;
		}

		if (password1.length() < 6) {
			showToast(R.string.password_error_length);
			return;
		}

		if (!password1.equals(password2)) {
			showToast(R.string.password_error_same);
			return;
		}

		String code = authCodeInput.getText().toString();
		if (TextUtils.isEmpty(code)) {
			showToast(R.string.msm_authentication_code);
			return;
		}

		// An empty code and a short code show the same prompt.
		if (code.length() < 6) {
			showToast(R.string.msm_authentication_code);
			return;
		}

		register(password1, code);
	}

	private void showStep1() {
		step1View.setVisibility(View.VISIBLE);
		step2View.setVisibility(View.GONE);
		backButton.setVisibility(View.INVISIBLE);
		step = STEP_PHONE;
		// Going back to step one zeroes both timestamps, so a request still pending no longer
		// blocks a new one.
		lastRequestCodeTime = 0;
		lastRegisterTime = 0;
	}

	private void onNextStep() {
		String input = phoneInput.getText().toString();
		// Only the length is checked, so any 11 characters pass, digits or not.
		if (TextUtils.isEmpty(input) || input.length() != 11) {
			showToast(R.string.login_error_format);
			return;
		}

		phone = input;

		requestAuthCode();
	}

	void showStep2(String phone) {
		step1View.setVisibility(View.GONE);
		step2View.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		step = STEP_USER;
		hintText.setText(phone);
		countDownButton.startCountDown();
	}

	private void requestAuthCode() {
		// Falls back to the input field when phone was never set.
		if (TextUtils.isEmpty(phone)) {
			phone = phoneInput.getText().toString();
		}

		// A nonzero timestamp means a code request is pending, so a click now only shows a toast.
		if (lastRequestCodeTime > 0) {
			showToast(R.string.wait_for_remote_finish);
			return;
		}

		if (NetworkUtils.isNetworkAvailable(this)) {
			// The timestamp stored here is the same value given to SendCodeCallback, which ties
			// the reply to this request.
			lastRequestCodeTime = System.currentTimeMillis();

			ValidateCodeRequest request = new ValidateCodeRequest(phone,
					"signup");
			new ApiResponseHandler(request, new SendCodeCallback(this,
					lastRequestCodeTime));

			showLoadingResource(R.string.loading_request_code);
			// The countdown button is disabled as the request goes out.
			countDownButton.setEnabled(false);
			ApiClient.send(request);
		} else {
			showToast(R.string.errcode_network_unavailable);
		}
	}

	private void register(String password, String code) {
		if (TextUtils.isEmpty(phone)) {
			phone = phoneInput.getText().toString();
		}

		if (lastRegisterTime > 0) {
			showToast(R.string.wait_for_remote_finish);
			return;
		}

		if (NetworkUtils.isNetworkAvailable(this)) {
			lastRegisterTime = System.currentTimeMillis();

			SignupRequest request = new SignupRequest(phone,
					password, code, PushUtil.getPushId(this),
					PushUtil.getChannelId(this), ShequApplication
							.getInstance().getGardenId());
			new ApiResponseHandler(request, new RegisterCallback(this,
					lastRegisterTime, phone));

			showLoadingResource(R.string.loading_register);
			ApiClient.send(request);
		} else {
			showToast(R.string.errcode_network_unavailable);
		}
	}

	@Override
	public void onBackPressed() {
		// There is no super call, so the back key does not close the screen; the cancel action is
		// the way out.
		showToast(R.string.register_back_pressed);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.user_register_layout: {
			// Tapping the background hides the keyboard.
			hideKeyboard((EditText) null);
			break;
		}

		case R.id.action_back: {
			// The title back arrow returns to step one instead of leaving the screen.
			showStep1();
			break;
		}
		case R.id.next_step: {
			onNextStep();
			break;
		}

		case R.id.register:
			checkInputAndRegister();
			break;

		case R.id.action_cancel:
			finish();
			break;

		case R.id.count_down:
			requestAuthCode();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register);

		// The filter matches incoming SMS broadcasts and raises the receiver's priority for
		// ordered delivery.
		IntentFilter filter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		filter.setPriority(1000);
		registerReceiver(smsReceiver, filter);

		((TextView) findViewById(R.id.action_title)).setText(R.string.register);
		findViewById(R.id.action_menu).setVisibility(View.GONE);
		
		View view = findViewById(R.id.action_cancel);
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(this);
		
		backButton = findViewById(R.id.action_back);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.INVISIBLE);

		phoneInput = (EditText) findViewById(R.id.cellphone_num);
		step1View = findViewById(R.id.step_1);
		step2View = findViewById(R.id.step_2);
		nextStepButton = (Button) findViewById(R.id.next_step);
		registerButton = (Button) findViewById(R.id.register);
		authCodeInput = (EditText) findViewById(R.id.authentication_code);
		countDownButton = (CountDownButton) findViewById(R.id.count_down);
		hintText = (TextView) findViewById(R.id.hint_text);

		password1Input = (TextView) findViewById(R.id.password1);
		password2Input = (TextView) findViewById(R.id.password2);

		nextStepButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		countDownButton.setOnClickListener(this);

		findViewById(R.id.user_register_layout).setOnClickListener(this);

		// The countdown button starts disabled; showStep2 starts its countdown.
		countDownButton.setEnabled(false);

		// Recreation restores step two with the saved phone; any other start goes to step one.
		if (savedInstanceState != null
				&& savedInstanceState.getInt("step") == STEP_USER) {
			phone = savedInstanceState.getString("num");
			showStep2(phone);
		} else {
			showStep1();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(smsReceiver);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("Register");
		PageTracker.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart("Register");
		PageTracker.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only step two is saved; at step one nothing is written, so a restore starts over.
		if (step == STEP_USER) {
			outState.putInt("step", step);
			outState.putString("num", phone);
		}
		super.onSaveInstanceState(outState);
	}
}
