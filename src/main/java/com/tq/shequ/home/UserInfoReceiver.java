package com.tq.shequ.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Local receiver for "tianque.intent.action.changeUserInfo". Registered in onCreate, so it skips
 * the refresh until the views exist.
 */
class UserInfoReceiver extends BroadcastReceiver {

	final PersonalFragment fragment;

	UserInfoReceiver(PersonalFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (fragment.nameView != null) {
			fragment.refreshUserInfo();
		}
	}
}
