package com.tq.shequ.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Local receiver for "tianque.intent.action.newVersion". Registered in onCreate, so it skips the
 * refresh until the views exist.
 */
class UpdateTipReceiver extends BroadcastReceiver {

	final PersonalFragment fragment;

	UpdateTipReceiver(PersonalFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (fragment.tipView != null) {
			fragment.refreshUpdateTip();
		}
	}
}
