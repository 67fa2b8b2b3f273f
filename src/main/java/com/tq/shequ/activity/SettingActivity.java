/*
 * Settings screen with two actions: an update check and a password change. On each resume it shows
 * the installed version name, marked with a red dot while the has_update preference is true. An
 * update check reuses updateInfo until its checked time expires; otherwise it asks the application
 * for fresh info through UpdateCheckCallback. A password tap opens UpdatePassword for logged-in
 * users and Login otherwise.
 */
package com.tq.shequ.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tq.utils.NetworkUtils;
import com.tq.lib.utils.VersionUtils;
import com.tq.shequ.BaseTitleActivity;
import com.tq.shequ.PageTracker;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.UserSession;
import com.tq.shequ.activity.user.Login;
import com.tq.shequ.activity.user.UpdatePassword;
import com.tq.shequ.model.VersionInfo;
import com.tq.shequ.util.TimeoutChecker;
import com.tq.shequ.view.DialogBuilder;

public class SettingActivity extends BaseTitleActivity implements View.OnClickListener {
	private TextView versionView;
	boolean updating;
	VersionInfo updateInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setTitle(R.string.setting);
		versionView = (TextView) findViewById(R.id.version);
		findViewById(R.id.check_update).setOnClickListener(this);
		findViewById(R.id.update_password).setOnClickListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("SettingActivity");
		PageTracker.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		PageTracker.onPageStart("SettingActivity");
		PageTracker.onResume(this);
		createPopupMenu();
	}
	
	/**
	 * Runs from onResume, so the version text and the dot are refreshed each time the screen
	 * returns to the foreground.
	 */
	final void createPopupMenu() {
		versionView.setText(VersionUtils.getVersionName(getApplicationContext()));
		if (ShequApplication.getInstance().getPrefs().getBoolean("has_update", false)) {
			versionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_red_point, 0, 0, 0);
		} else {
			versionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	private void checkUpdate() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(R.string.errcode_network_unavailable);
			return;
		}
		// While a check is in flight, another tap only shows the loading indicator again. updating
		// is set before the request goes out, so a repeat tap cannot start a second one.
		if (updating) {
			showLoadingResource(R.string.loading_update_app);
		} else if (updateInfo == null || TimeoutChecker.isTimeExpired(updateInfo.getCheckedTime())) {
			UpdateCheckCallback callback = new UpdateCheckCallback(this);
			updating = true;
			showLoadingResource(R.string.loading_update_app);
			ShequApplication.getInstance().requestAppInfo(callback);
		} else {
			showUpdateDialog();
		}
	}
	
	/**
	 * Does nothing when updateInfo is null; the update button hands the click to
	 * UpdateDialogClickListener.
	 */
	final void showUpdateDialog() {
		if (updateInfo != null) {
			DialogBuilder builder = new DialogBuilder(this);
			builder.setMessage(updateInfo.getDescription());
			builder.setNeutralButton(R.string.cancel, null);
			builder.setNegativeButton(R.string.update, new UpdateDialogClickListener(this));
			builder.create().show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_update:
			checkUpdate();
			break;
		case R.id.update_password:
			if (UserSession.isLoggedIn()) {
				startActivity(new Intent(this, UpdatePassword.class));
			} else {
				startActivity(new Intent(this, Login.class));
			}
			break;
		}
	}
}
