package com.tq.shequ;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RadioButton;

import com.tq.utils.IntentUtils;
import com.tq.shequ.activity.ContactActivity;
import com.tq.shequ.activity.MyExpressActivity;
import com.tq.shequ.activity.NoticeInfoActivity;
import com.tq.shequ.activity.PublicSuggestionActivity;
import com.tq.shequ.activity.carpool.CarpoolActivity;
import com.tq.shequ.activity.forum.TopicGroupActivity;
import com.tq.shequ.activity.forum.TopicInfoActivity;
import com.tq.shequ.activity.mainten.CreateMaintenActivity;
import com.tq.shequ.activity.user.Login;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.model.VersionInfo;
import com.tq.shequ.home.MessageFragment;
import com.tq.shequ.msg.PushRecorder;
import com.tq.shequ.msg.PushUtil;
import com.tq.shequ.util.ServerSyncHelper;
import com.tq.shequ.util.StringFormatter;
import com.tq.ui.widget.badge.ButtonBadge;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Hosts the three tab fragments (tab_main, tab_message, tab_personal) and switches them with
 * hide/show, so each keeps its state. It also owns the update dialog and the press-back-twice
 * exit.
 */
public class ShequMainActivity extends FragmentActivity implements View.OnClickListener {
	
	private Fragment currentFragment;
	/**
	 * Set by the first back press and cleared 3000 ms later by resetBackPressRunnable. A second
	 * press while it is set finishes the activity.
	 */
	private boolean backPressedOnce = false;
	
	private Handler handler = new Handler();
	private Runnable resetBackPressRunnable = new MainActivityTask(this);
	private HashMap tabButtons;
    VersionInfo updateInfo;
    ButtonBadge unreadBadge;
    Dialog updateDialog;
	View personalTipView;
	private BroadcastReceiver updateReceiver = new NewVersionReceiver(this);
	
	private BroadcastReceiver remindReceiver = new NotifyRemainReceiver(this);
	
	private BroadcastReceiver clickReceiver = new NotificationClickReceiver(this);
	
	/**
	 * Only updates the radio buttons; the fragment is switched elsewhere. A negative position
	 * falls back to the current tab, or to 0 while none is shown yet. Every other button is
	 * unchecked one by one.
	 */
	private void selectTab(int position) {
		if (position < 0) {
			position = currentTabIndex > 0 ? currentTabIndex : 0;
		}
		currentTabIndex = position;
		String tabId = TabConfig.tabIds[position];
		((RadioButton)tabButtons.get(tabId)).setChecked(true);
		((RadioButton)tabButtons.get(tabId)).invalidate();
		for (int i = 0; i < TabConfig.tabIds.length; i++) {
			if (i != position) {
				((RadioButton)tabButtons.get(TabConfig.tabIds[i])).setChecked(false);
				((RadioButton)tabButtons.get(TabConfig.tabIds[i])).invalidate();
			}
		}
	}

	/**
	 * -1 means no tab has been shown yet. It is restored from the saved state in onCreate.
	 */
	private int currentTabIndex = -1;

	/**
	 * If the tab is already current or the position is out of range, this only refreshes the
	 * current fragment. Otherwise it reuses the fragment tagged with the tab id, or creates one.
	 * Refresh runs before add, so a new MessageFragment has its id before it is attached.
	 */
	private void switchFragment(int position, int refreshId) {
		if (currentTabIndex == position || position < 0 || position >= TabConfig.tabClasses.length) {
			refreshFragment(currentFragment, refreshId);
			return;
		}
		Fragment nextFragment  = getSupportFragmentManager().findFragmentByTag(TabConfig.tabIds[position]);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (currentFragment != null) {
			transaction.hide(currentFragment);
		}
		if (nextFragment == null) {
			nextFragment  = Fragment.instantiate(
					this, TabConfig.tabClasses[position].getName());
			refreshFragment(nextFragment , refreshId);
			transaction.add(R.id.content_frame, nextFragment , TabConfig.tabIds[position]);
		} else {
			refreshFragment(nextFragment , refreshId);
			transaction.show(nextFragment );
		}
		currentFragment = nextFragment ;
		currentTabIndex = position;
		transaction.commit();
		// Applies the commit now, so the fragment change is in place when this method returns.
		getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * "target" picks the tab by id and defaults to tab_main. "current_id" is handed to the message
	 * fragment. A "notify_id" extra marks a launch from a push notification.
	 */
	private void handleIntent(Intent intent) {
		String currentTabId = intent.getStringExtra("target");
		if (currentTabId == null) {
			currentTabId = "tab_main";
		}
		selectTabByName(currentTabId, intent.getIntExtra("current_id", 0));
		if (intent.getExtras() != null && intent.getExtras().containsKey("notify_id")) {
			handleNotifyIntent(intent);
		}
	}

	/**
	 * Only a MessageFragment with a positive id is touched. A hidden one just stores the id; a
	 * visible one also refreshes at once.
	 */
	private void refreshFragment(Fragment fragment, int refreshId) {
		if (refreshId > 0 && fragment instanceof MessageFragment) {
			((MessageFragment)fragment).setCurrentTab(refreshId);
			if (((MessageFragment)fragment).isVisible()) {
				((MessageFragment)fragment).reload();
			}
		}
	}

	/**
	 * An unknown id leaves position at -1. switchFragment then only refreshes, and selectTab keeps
	 * the current tab. If the user is logged out, the message tab opens login and falls back to
	 * tab 0.
	 */
	private void selectTabByName(String tabId, int refreshId) {
		int position = -1;

		for (int i = 0; i < TabConfig.tabIds.length; i++) {
			if (TabConfig.tabIds[i].equals(tabId)) {
				position = i;
				break;
			}
		}
		if ("tab_message".equals(tabId) && !UserSession.isLoggedIn()) {
			Login.openMessageTab(ShequMainActivity.this, refreshId);
			position = 0;
		}
		switchFragment(position, refreshId);
		selectTab(position);
	}

	/**
	 * Maps notify_id codes to screens; an unknown code only records the open. Code 110 goes
	 * through login without the original extras. Every other code gets all extras copied over.
	 */
	final void handleNotifyIntent(Intent intent) {
		String msgId = intent.getStringExtra("msg_id");
		// Recorded before dispatch, including for unmapped codes; msgId may be null.
		PushRecorder.reportOpen(this, msgId);
		Class<?> target = null;
		boolean needLogin = false;
		switch(intent.getIntExtra("notify_id", 0)) {
		case 105:
			target = TopicGroupActivity.class;
			break;
		case 106:
			target = TopicInfoActivity.class;
			break;
		case 103:
			target = NoticeInfoActivity.class;
			break;
		case 107:
			target = CreateMaintenActivity.class;
			break;
		case 109:
			target = ContactActivity.class;
			break;
		case 108:
			target = PublicSuggestionActivity.class;
			break;
		case 112:
			target = CarpoolActivity.class;
			break;
		case 110:
			target = MyExpressActivity.class;
			needLogin = true;
			break;
		}
		if (target != null) {
			if (needLogin) {
				Login.openWithTarget(this, target);
			} else {
				Intent i = new Intent(this, target);
				i.putExtras(intent);
				startActivity(i);
			}
		}
	}

	/**
	 * Mirrors the "has_update" flag that UpdateCheckCallback writes.
	 */
	final void updateTipVisibility() {
		if (ShequApplication.getInstance().getPrefs().getBoolean("has_update", false)) {
			personalTipView.setVisibility(View.VISIBLE);
		} else {
			personalTipView.setVisibility(View.GONE);
		}
	}

	private ResponseCallback createUpdateCallback() {
		return new UpdateCheckCallback(this);
	}

	/**
	 * The first press posts a ticker notification with id 102, cancels id 102 right after, and
	 * opens a 3000 ms window. A second press inside the window finishes the activity.
	 */
	private void handleBackPress() {
		if (backPressedOnce) {
			finish();
		} else {
			NotificationHelper.showTickerNotification(this, getString(R.string.exit_by_back_again));
			NotificationHelper.cancelNotification(this, 102);
			backPressedOnce = true;
			handler.postDelayed(resetBackPressRunnable, 3000);
		}
	}

	final void resetBackPress() {
		backPressedOnce = false;
	}

	/**
	 * Shows the sum of unread messages and replies. A total of zero or less hides the badge.
	 */
	protected void updateUnreadBadge() {
		int unreadCount = UserSession.getNotificationRemain() + UserSession.getFeedbackRemain();
		if (unreadCount > 0) {
			unreadBadge.setText(StringFormatter.formatBadgeCount(unreadCount));
			unreadBadge.show();
		} else {
			unreadBadge.hide();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The visible tab fragment gets the result before the default dispatch.
		if (currentFragment != null) {
			currentFragment.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		handleBackPress();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.tab_main:
			selectTabByName("tab_main", 0);
			break;
		case R.id.tab_message:
			if (UserSession.isLoggedIn()) {
				selectTabByName("tab_message", 0);
			} else {
				Login.openMessageTab(this, 0);
				// The tap has already checked the message button, so the current tab is re-checked
				// while login runs.
				selectTab(currentTabIndex);
			}
			break;
		case R.id.tab_personal:
			selectTabByName("tab_personal", 0);
			break;
		case R.id.update_app_now:
			updateDialog.dismiss();
			// updateInfo is assigned by UpdateCheckCallback before the dialog holding this button
			// exists.
			IntentUtils.startActivitySafely(this, IntentUtils.createViewIntent(updateInfo.getDownloadLink()), 0);
			break;
		case R.id.update_app_cancel:
			updateDialog.dismiss();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered on the application instance; all three are unregistered in onDestroy.
		LocalBroadcastManager.getInstance(ShequApplication.getInstance()).registerReceiver(updateReceiver, new IntentFilter("tianque.intent.action.newVersion"));
		LocalBroadcastManager.getInstance(ShequApplication.getInstance()).registerReceiver(remindReceiver, new IntentFilter("tianque.intent.action.notifyRemain"));
		LocalBroadcastManager.getInstance(ShequApplication.getInstance()).registerReceiver(clickReceiver, new IntentFilter("tianque.intent.action.notificationClick"));
		MobclickAgent.updateOnlineConfig(this);
		ShequApplication app = ShequApplication.getInstance();
		app.setAppForeground(true);
		// The tab index is restored only if the fragment came back; otherwise it stays -1.
		if (savedInstanceState != null) {
			currentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "content");
			if (currentFragment != null) {
				currentTabIndex = savedInstanceState.getInt("position");
			}
		}
		// Cache reset, info requests, the update check and sync start only on a fresh launch, not
		// on recreation.
		if (savedInstanceState == null) {
			ItemCache.clearAll();
			app.requestUserInfo();
			app.requestAppInfo(createUpdateCallback());
			ServerSyncHelper.startSync();
		}
		// Must come before handleIntent below, which reads tabButtons.
		setContentView(R.layout.frame_common_content);

		personalTipView = findViewById(R.id.tip_personal);
		tabButtons = new HashMap();
		final RadioButton tabMain = (RadioButton)findViewById(R.id.tab_main);
		final RadioButton tabMessage = (RadioButton)findViewById(R.id.tab_message);
		final RadioButton tabPersonal = (RadioButton)findViewById(R.id.tab_personal);
		tabButtons.put("tab_main", tabMain);
		tabButtons.put("tab_message", tabMessage);
		tabButtons.put("tab_personal", tabPersonal);
		tabMain.setOnClickListener(this);
		tabMessage.setOnClickListener(this);
		tabPersonal.setOnClickListener(this);
		unreadBadge = new ButtonBadge(this, tabMessage);
		handleIntent(getIntent());
		updateTipVisibility();
		updateUnreadBadge();
	}

	@Override
	public void onDestroy() {
		ShequApplication.getInstance().setAppForeground(false);
		LocalBroadcastManager.getInstance(ShequApplication.getInstance()).unregisterReceiver(updateReceiver);
		LocalBroadcastManager.getInstance(ShequApplication.getInstance()).unregisterReceiver(remindReceiver);
		LocalBroadcastManager.getInstance(ShequApplication.getInstance()).unregisterReceiver(clickReceiver);
		super.onDestroy();
	}

	/**
	 * getIntent() is not replaced; only this call sees the new extras.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		handleIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onResume(this);
		PushUtil.startWork(this);
		PushUtil.setTags(this);
		NotificationHelper.cancelNotification(getApplicationContext(), 111);
		NotificationHelper.cancelNotification(getApplicationContext(), 101);
		NotificationHelper.cancelNotification(getApplicationContext(), 112);
		NotificationHelper.cancelNotification(getApplicationContext(), 104);
		PushRecorder.retryPending(this);
		ServerSyncHelper.resumeSync();
		// Closes if no garden is selected. WelcomeActivity sends that case to ChooseGardenActivity
		// instead.
		if (ShequApplication.getInstance().getCurrentGarden() == null) {
			finish();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", currentTabIndex);
		getSupportFragmentManager().putFragment(outState, "content", currentFragment);
	}
}
