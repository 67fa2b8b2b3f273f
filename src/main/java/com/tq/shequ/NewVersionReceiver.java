package com.tq.shequ;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Local receiver for "tianque.intent.action.newVersion": shows or hides the update tip.
 */
class NewVersionReceiver extends BroadcastReceiver {
	private final ShequMainActivity activity;

	NewVersionReceiver(ShequMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.updateTipVisibility();
	}
}
