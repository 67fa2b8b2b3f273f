/*
 * Two-step password reset screen. Step 1 takes an 11-character phone number and requests an SMS
 * code. Step 2 takes the code, a new password and its confirmation, and its countdown button can
 * ask for another code. The step field, the two panels and the back button change together through
 * showPhoneStep and showCodeStep, and only step 2 with its phone number survives a saved instance
 * state. lastCodeRequest and lastPasswordRequest hold the send time of an outstanding request, and
 * while either is non-zero a second request of that kind is blocked.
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
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.ForgotPasswordRequest;
import com.tq.shequ.api.ValidateCodeRequest;
import com.tq.shequ.view.CountDownButton;

public class FindPassword extends BaseActivity
    implements android.view.View.OnClickListener
{

    /**
     * The screen starts on step 1. The SMS receiver is created here but is registered only in
     * onCreate.
     */
    public FindPassword()
    {
        step = 1;
        smsReceiver = new SmsCodeReceiver(this);
    }

    private void submitPhone()
    {
        String number = phoneInput.getText().toString();
        // Only the length is checked, so any 11 characters pass. For example, a 10-digit entry
        // shows login_error_format and sends no request.
        if (TextUtils.isEmpty(number) || number.length() != 11)
        {
            showToast(R.string.login_error_format);
            return;
        } else
        {
            phone = number;
            requestSmsCode();
            return;
        }
    }

    /**
     * The argument is the hint text to display. onCreate passes the saved phone number as this
     * hint when it restores step 2. Entering this step also starts the code countdown.
     */
    void showCodeStep(String hint)
    {
        stepOne.setVisibility(View.GONE);
        stepTwo.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        step = 2;
        hintText.setText(hint);
        countDownButton.startCountDown();
    }

    private void resetPassword(String password, String code)
    {
        long requestTime = 0L;
        if (TextUtils.isEmpty(phone))
            phone = phoneInput.getText().toString();
        // Any non-zero lastPasswordRequest means a reset is still outstanding, so another tap only
        // shows a toast. showPhoneStep sets it back to 0.
        if (lastPasswordRequest > requestTime)
        {
            showToast(R.string.wait_for_remote_finish);
        } else
        {
            if (NetworkUtils.isNetworkAvailable(this))
            {
                // The send time marks a reset as outstanding and is also passed to
                // ResetPasswordCallback together with the request.
                long now = System.currentTimeMillis();
                lastPasswordRequest = now;
                requestTime = lastPasswordRequest;
                final ForgotPasswordRequest request = new ForgotPasswordRequest(phone, password, code);
                new ApiResponseHandler(request, new ResetPasswordCallback(this, requestTime));
                showLoadingResource(R.string.loading_update_password);
                ApiClient.send(request);
                return;
            }
            showToast(R.string.errcode_network_unavailable);
        }
    }

    private void submitNewPassword()
    {
        String password = passwordInput.getText().toString();
        String confirm = confirmPasswordInput.getText().toString();
        // The checks run in order and stop at the first failure: empty password, password shorter
        // than 6, password different from the confirmation, then a code that is empty or shorter
        // than 6. Both code failures show msm_authentication_code.
        if (TextUtils.isEmpty(password))
            showToast(R.string.input_password);
        else
        if (password.length() < 6)
            showToast(R.string.password_error_length);
        else
        if (!password.equals(confirm))
        {
            showToast(R.string.password_error_same);
        } else
        {
            String code = codeInput.getText().toString();
            if (TextUtils.isEmpty(code))
                showToast(R.string.msm_authentication_code);
            else
            if (code.length() < 6)
                showToast(R.string.msm_authentication_code);
            else
                resetPassword(password, code);
        }
    }

    private void showPhoneStep()
    {
        stepOne.setVisibility(View.VISIBLE);
        stepTwo.setVisibility(View.GONE);
        // INVISIBLE rather than GONE, so the back button keeps its place in the title bar on
        // step 1.
        backButton.setVisibility(View.INVISIBLE);
        // Going back to step 1 clears both timestamps, so a new number can request a code at once
        // even if an earlier request is still outstanding.
        step = 1;
        lastPasswordRequest = 0L;
        lastCodeRequest = 0L;
    }

    private void requestSmsCode()
    {
        long requestTime = 0L;
        if (TextUtils.isEmpty(phone))
            phone = phoneInput.getText().toString();
        // This is the same guard as in resetPassword, using lastCodeRequest. phone is read from
        // the input only when it is empty, so the countdown button on step 2 reuses the number
        // entered on step 1.
        if (lastCodeRequest > requestTime)
        {
            showToast(R.string.wait_for_remote_finish);
        } else
        {
            if (NetworkUtils.isNetworkAvailable(this))
            {
                long now = System.currentTimeMillis();
                lastCodeRequest = now;
                requestTime = lastCodeRequest;
                final ValidateCodeRequest request = new ValidateCodeRequest(phone, "forgotPassword");
                new ApiResponseHandler(request, new RequestCodeCallback(this, requestTime));
                showLoadingResource(R.string.loading_request_code);
                // The countdown button is disabled before sending, so it cannot start a second
                // code request from step 2.
                countDownButton.setEnabled(false);
                ApiClient.send(request);
                return;
            }
            showToast(R.string.errcode_network_unavailable);
        }
    }

    /**
     * Back does not leave this screen; only the cancel action finishes it.
     */
    public void onBackPressed()
    {
        showToast(R.string.do_back_pressed);
    }

    public void onClick(View view)
    {
        switch (view.getId())
        {
        default:
            return;

        case R.id.action_cancel: 
            finish();
            return;

        case R.id.find_password: 
            submitPhone();
            return;

        case R.id.action_back: 
            showPhoneStep();
            return;

        case R.id.confirm: 
            submitNewPassword();
            return;

        case R.id.count_down: 
            requestSmsCode();
            return;

        case R.id.user_find_password_layout: 
            hideKeyboard((EditText)null);
            return;
        }
    }

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.user_find_password);
        // The SMS receiver stays registered for the activity's whole life and is unregistered in
        // onDestroy. Priority 1000 asks to receive the broadcast ahead of receivers with lower
        // priority.
        IntentFilter intentfilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        intentfilter.setPriority(1000);
        registerReceiver(smsReceiver, intentfilter);
        ((TextView)findViewById(R.id.action_title)).setText(R.string.find_password);
        findViewById(R.id.action_menu).setVisibility(View.GONE);
        View view = findViewById(R.id.action_cancel);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(this);
        backButton = findViewById(R.id.action_back);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.INVISIBLE);
        phoneInput = (EditText)findViewById(R.id.cellphone_num);
        stepOne = findViewById(R.id.step_1);
        stepTwo = findViewById(R.id.step_2);
        findButton = (Button)findViewById(R.id.find_password);
        confirmButton = (Button)findViewById(R.id.confirm);
        codeInput = (EditText)findViewById(R.id.authentication_code);
        countDownButton = (CountDownButton)findViewById(R.id.count_down);
        hintText = (TextView)findViewById(R.id.hint_text);
        passwordInput = (TextView)findViewById(R.id.password1);
        confirmPasswordInput = (TextView)findViewById(R.id.password2);
        findButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        countDownButton.setOnClickListener(this);
        findViewById(R.id.user_find_password_layout).setOnClickListener(this);
        countDownButton.setEnabled(false);
        // Restoring step 2 redraws it with the saved phone number and restarts the countdown.
        // Every other case, including no saved state, starts at step 1.
        if (bundle != null && bundle.getInt("step") == 2)
        {
            phone = bundle.getString("num");
            showCodeStep(phone);
        } else
        {
            showPhoneStep();
        }
    }

    protected void onDestroy()
    {
        unregisterReceiver(smsReceiver);
        super.onDestroy();
    }

    public void onPause()
    {
        super.onPause();
        PageTracker.onPageEnd("FindPassword");
        PageTracker.onPause(this);
    }

    protected void onResume()
    {
        super.onResume();
        PageTracker.onPageStart("FindPassword");
        PageTracker.onResume(this);
    }

    protected void onSaveInstanceState(Bundle bundle)
    {
        // Nothing is saved on step 1, so a recreated activity reads 0 for the missing step key and
        // falls back to step 1.
        if (step == 2)
        {
            bundle.putInt("step", step);
            bundle.putString("num", phone);
        }
        super.onSaveInstanceState(bundle);
    }

    private View backButton;
    private Button confirmButton;
    private TextView confirmPasswordInput;
    CountDownButton countDownButton;
    EditText codeInput;
    private Button findButton;
    private TextView hintText;
    long lastCodeRequest;
    long lastPasswordRequest;
    private EditText phoneInput;
    String phone;
    private TextView passwordInput;
    private BroadcastReceiver smsReceiver;
    int step;
    private View stepOne;
    private View stepTwo;
}
