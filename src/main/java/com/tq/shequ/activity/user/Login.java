/*
 * Phone-and-password login screen that, once the session is logged in, moves on to a destination
 * chosen by its caller. openMessageTab and openWithTarget put that destination in the intent.
 * onCreate reads it from the saved state or the intent, and onSaveInstanceState writes it back so
 * it survives recreation. The login button is enabled only while both fields pass isInputValid,
 * and submitLogin repeats those checks before sendLogin sends a LoginRequest handled by
 * LoginCallback. onResume calls goToNextScreen whenever UserSession reports a logged-in user.
 */
package com.tq.shequ.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tq.utils.NetworkUtils;
import com.tq.shequ.BaseActivity;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.ShequMainActivity;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.LoginRequest;
import com.tq.shequ.msg.PushUtil;

public class Login extends BaseActivity
    implements TextWatcher, android.view.View.OnClickListener, android.widget.TextView.OnEditorActionListener
{

    public Login()
    {
        loginInProgress = false;
    }

    final void goToNextScreen()
    {
        // Message-tab route: FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing
        // ShequMainActivity in the task. This branch does not call finish() itself.
        if (toMessage)
        {
            Intent intent = new Intent(this, ShequMainActivity.class);
            intent.putExtra("target", "tab_message");
            intent.putExtra("current_id", messageTab);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return;
        }
        // Otherwise a given target class is started and this screen closes. With no target, the
        // screen just finishes back to its caller.
        if (targetClass != null)
        {
            startActivity(new Intent(this, targetClass));
            finish();
            return;
        } else
        {
            finish();
            return;
        }
    }

    /**
     * Opens the login screen so that, after login, it continues to the message tab given by tab.
     */
    public static void openMessageTab(Activity activity, int tab)
    {
        Intent intent = new Intent(activity, Login.class);
        intent.putExtra("to_message", true);
        intent.putExtra("message_tab", tab);
        activity.startActivity(intent);
    }

    /**
     * target must be an Activity class. It is stored as a Serializable extra and started after
     * login.
     */
    public static void openWithTarget(Activity activity, Class target)
    {
        Intent intent = new Intent(activity, Login.class);
        intent.putExtra("target_class", target);
        activity.startActivity(intent);
    }

    private void sendLogin(String phone, String password)
    {
        // Only one login may be in progress at a time; loginInProgress is set just before the
        // request is sent.
        if (loginInProgress)
        {
            showToast(R.string.wait_for_remote_finish);
            return;
        }
        // Push setup starts before the network check, so it runs even when the login stops for
        // lack of a network.
        PushUtil.startWork(this);
        if (!NetworkUtils.isNetworkAvailable(this))
        {
            showToast(R.string.errcode_network_unavailable);
            return;
        } else
        {
            // pendingPhone and navigatingAway are reset for this attempt before the request is
            // sent. The push id and channel id from PushUtil are sent along with the credentials.
            pendingPhone = phone;
            navigatingAway = false;
            final LoginRequest request = new LoginRequest(phone, password, PushUtil.getPushId(this), PushUtil.getChannelId(this));
            new ApiResponseHandler(request, new LoginCallback(this, phone));
            showLoadingResource(R.string.loading_login);
            loginInProgress = true;
            ApiClient.send(request);
            return;
        }
    }

    private void updateLoginButton()
    {
        if (isInputValid())
            loginButton.setEnabled(true);
        else
            loginButton.setEnabled(false);
    }

    /**
     * Uses the same rules as submitLogin: a phone of exactly 11 characters and a password of at
     * least 6. For example, 11 digits with a 5-character password keeps the button disabled.
     */
    private boolean isInputValid()
    {
        boolean valid = false;
        String phone = phoneInput.getText().toString();
        if (!TextUtils.isEmpty(phone) && phone.length() == 11)
        {
            String password = passwordInput.getText().toString();
            if (!TextUtils.isEmpty(password) && password.length() >= 6)
                valid = true;
        }
        return valid;
    }

    private void submitLogin()
    {
        String phone = phoneInput.getText().toString();
        String password = passwordInput.getText().toString();
        // The checks are repeated here because the keyboard's Done action calls this method even
        // while the login button is disabled. Empty fields give login_no_data; a wrong phone
        // length or a short password each show their own toast.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password))
        {
            if (phone.length() != 11)
                showToast(R.string.login_error_format);
            else
            if (password.length() < 6)
                showToast(R.string.password_error_length);
            else
                sendLogin(phone, password);
        } else
        {
            showToast(R.string.login_no_data);
        }
    }

    public void afterTextChanged(Editable editable)
    {
        updateLoginButton();
    }

    public void beforeTextChanged(CharSequence charsequence, int start, int count, int after)
    {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void onClick(View view)
    {
        switch (view.getId())
        {
        default:
            return;

        case R.id.action_cancel: 
            // navigatingAway is set whenever the user leaves through cancel, register or the
            // forgotten-password link.
            navigatingAway = true;
            hideKeyboard((EditText)null);
            finish();
            return;

        case R.id.login: 
            submitLogin();
            return;

        case R.id.user_login_layout: 
            hideKeyboard((EditText)null);
            return;

        case R.id.register: 
            navigatingAway = true;
            startActivity(new Intent(this, Register.class));
            return;

        case R.id.password_forget: 
            navigatingAway = true;
            startActivity(new Intent(this, FindPassword.class));
            return;
        }
    }

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.user_login);
        // A saved state takes precedence over the launching intent, so after recreation the
        // destination is the one written by onSaveInstanceState.
        if (bundle != null)
        {
            toMessage = bundle.getBoolean("to_message");
            messageTab = bundle.getInt("message_tab");
            targetClass = (Class)bundle.getSerializable("target_class");
        } else
        {
            Intent intent = getIntent();
            toMessage = intent.getBooleanExtra("to_message", false);
            messageTab = intent.getIntExtra("message_tab", 0);
            targetClass = (Class)intent.getSerializableExtra("target_class");
        }
        ((TextView)findViewById(R.id.action_title)).setText(R.string.user_login);
        findViewById(R.id.action_back).setVisibility(View.GONE);
        findViewById(R.id.action_menu).setVisibility(View.GONE);
        View view = findViewById(R.id.action_cancel);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(this);
        loginButton = (Button)findViewById(R.id.login);
        loginButton.setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.password_forget).setOnClickListener(this);
        phoneInput = (EditText)findViewById(R.id.cellphone_num);
        passwordInput = (EditText)findViewById(R.id.password);
        // Both fields report text changes, so the login button follows every edit. Only the
        // password field submits on Done.
        passwordInput.setOnEditorActionListener(this);
        passwordInput.addTextChangedListener(this);
        phoneInput.addTextChangedListener(this);
        findViewById(R.id.user_login_layout).setOnClickListener(this);
        PushUtil.startWork(this);
    }

    public boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent)
    {
        switch (actionId)
        {
        default:
            return true;

        // Every action returns true, so the keyboard's default handling never runs.
        case EditorInfo.IME_ACTION_DONE:
            submitLogin();
            break;
        }
        return true;
    }

    public void onPause()
    {
        super.onPause();
        PageTracker.onPageEnd("Login");
        PageTracker.onPause(this);
    }

    protected void onResume()
    {
        super.onResume();
        PageTracker.onPageStart("Login");
        PageTracker.onResume(this);
        // Any resume with a logged-in session moves on through goToNextScreen, so a login
        // completed while this screen was in the background also takes the user onward.
        if (UserSession.isLoggedIn())
            goToNextScreen();
        updateLoginButton();
    }

    protected void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("to_message", toMessage);
        bundle.putInt("message_tab", messageTab);
        // target_class is written only when it is set. On restore, getSerializable then returns
        // null, which means the screen just finishes after login.
        if (targetClass != null)
            bundle.putSerializable("target_class", targetClass);
    }

    public void onTextChanged(CharSequence charsequence, int start, int before, int count)
    {
    }

    private Button loginButton;
    private EditText phoneInput;
    private EditText passwordInput;
    private boolean toMessage;
    private int messageTab;
    private Class targetClass;
    String pendingPhone;
    boolean navigatingAway;
    boolean loginInProgress;
}
