/*
 * Base activity for the app's screens. It gives them a reused toast, a loading dialog, a confirm
 * dialog and helpers to show or hide the soft keyboard. A paused flag is set in onPause and
 * cleared in onResume; the toast helpers and the token-expired check read it so nothing pops up
 * while the screen is in the background. Each resume runs showTokenExpiredIfNeeded. A local
 * broadcast receiver is registered in onCreate and unregistered in onDestroy, so the two must stay
 * paired.
 */
package com.tq.shequ;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.tq.shequ.view.CustomDialog;
import com.tq.shequ.view.DialogBuilder;
import com.tq.shequ.view.LoadingDialog;

public abstract class BaseActivity extends Activity {
	private CustomDialog confirmDialog;
	private DialogInterface.OnClickListener confirmListener;
	private LoadingDialog loadingDialog;
	private boolean paused;
	private Toast toast;
	private BroadcastReceiver receiver = new NotifyRemainReceiver(this);

	/**
	 * Hides the keyboard for the given field, or for the currently focused view when the field is
	 * null; nothing happens when neither exists.
	 */
	public void hideKeyboard(EditText editText) {
		final InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
		View view;
		if (editText != null)
			view = editText;
		else
			view = getCurrentFocus();
		if ((imm.isActive()) && (view != null))
			imm.hideSoftInputFromWindow(
					view.getWindowToken(), 0);
	}

	public void showConfirmDialog(String message,
			DialogInterface.OnClickListener listener) {
		if (!TextUtils.isEmpty(message)) {
			// The dialog is built again whenever the listener changes. Later calls with the same
			// listener only swap the message.
			if (this.confirmDialog == null || this.confirmListener != listener) {
				this.confirmListener = listener;
				DialogBuilder builder = new DialogBuilder(this);
				builder.setMessage(message);
				builder.setNeutralButton(R.string.cancel, null);
				builder.setNegativeButton(R.string.confirm,
						listener);
				this.confirmDialog = builder.create();
			}
			this.confirmDialog.setContent(message);
			this.confirmDialog.show();
		}
	}

	/**
	 * One Toast instance is kept and its text replaced, so rapid calls update the visible toast
	 * instead of queueing new ones; calls while paused are dropped.
	 */
	public void showToast(int resId) {
		if(paused){
			return;
		}
		if(toast==null){
			toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		}else{
			toast.setText(resId);
		}
		toast.show();
	}

	public void showKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
		if ((editText != null) && (editText.isEnabled())) {
			editText.requestFocus();
			imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		}
	}
	/**
	 * A resource id of 0 means no custom text, which makes showLoading fall back to the default
	 * loading string.
	 */
	public void showLoadingResource(int resId) {
		if (resId == 0)
			showLoading(null);
		else
			showLoading(getString(resId));
	}
	public void showToastText(String text){
		if(paused){
			return;
		}
		if(toast==null){
			toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		}else{
			toast.setText(text);
		}
		toast.show();
	}
	/**
	 * Skips showing when the activity is finishing; the dialog is created once and reused, and
	 * null or empty text shows the default loading message.
	 */
	public void showLoading(String text) {
		if(isFinishing()){
			return;
		}
		if(loadingDialog==null){
			loadingDialog = LoadingDialog.create(this);
		}
		if(TextUtils.isEmpty(text)){
			loadingDialog.setMessage(getString(R.string.loading));
		}else{
			loadingDialog.setMessage(text);
		}
		loadingDialog.show();
	}

	/**
	 * CLEAR_TOP brings an existing main activity forward and closes the screens above it; the
	 * target extra names the tab to open, e.g. "tab_main".
	 */
	protected void startMainActivity(String target) {
		Intent intent = new Intent(this, ShequMainActivity.class);
		intent.putExtra("target", target);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void hideLoading() {
		if ((this.loadingDialog != null) && (this.loadingDialog.isShowing()))
			this.loadingDialog.dismiss();
	}

	/**
	 * Subclasses return true when their screen needs a logged-in user; the default false turns off
	 * the token-expired prompt.
	 */
	protected boolean requiresLogin() {
		return false;
	}

	/**
	 * The prompt appears only when login is required, no user is logged in and the screen is not
	 * paused; both OK and cancel lead back to the main tab.
	 */
	protected void showTokenExpiredIfNeeded() {
		if ((requiresLogin()) && (!UserSession.isLoggedIn()) && (!this.paused)) {
			DialogBuilder builder = new DialogBuilder(this);
			builder.setMessageRes(R.string.token_expired);
			builder.setNegativeButton(android.R.string.ok,  new MainTabClickListener(this));
			builder.setOnCancelListener( new MainTabCancelListener(this));
			builder.create().show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered on the application-wide LocalBroadcastManager for the
		// notifyRemain action; onDestroy must unregister the same instance.
		LocalBroadcastManager.getInstance(ShequApplication.getInstance()).registerReceiver(this.receiver,
				new IntentFilter("tianque.intent.action.notifyRemain"));
	}
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(ShequApplication.getInstance()).unregisterReceiver(this.receiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.paused = true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before the check because showTokenExpiredIfNeeded does nothing while
		// paused.
		this.paused = false;
		showTokenExpiredIfNeeded();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
