package com.tq.shequ;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Local receiver for "tianque.intent.action.notificationClick" (sent by msg.PushClickReceiver):
 * dispatches the notification extras on the live main screen.
 */
class NotificationClickReceiver extends BroadcastReceiver {
	private final ShequMainActivity activity;

	NotificationClickReceiver(ShequMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.handleNotifyIntent(intent);
	}
}
