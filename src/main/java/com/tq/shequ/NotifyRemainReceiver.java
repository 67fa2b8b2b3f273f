package com.tq.shequ;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Local receiver for "tianque.intent.action.notifyRemain". A screen re-checks its login, the main
 * screen refreshes its unread badge.
 */
class NotifyRemainReceiver extends BroadcastReceiver {
	private final BaseActivity activity;
	private final ShequMainActivity mainActivity;

	NotifyRemainReceiver(BaseActivity activity) {
		this.activity = activity;
		this.mainActivity = null;
	}

	NotifyRemainReceiver(ShequMainActivity mainActivity) {
		this.activity = null;
		this.mainActivity = mainActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (activity != null) {
			activity.showTokenExpiredIfNeeded();
		} else {
			mainActivity.updateUnreadBadge();
		}
	}
}
