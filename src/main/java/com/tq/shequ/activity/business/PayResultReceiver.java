/*
 * Receives the payment result broadcast: errCode 0 calls onWechatPaySucceeded on the pre-order
 * screen, and paying is cleared for any intent with the expected action.
 */
package com.tq.shequ.activity.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PayResultReceiver extends BroadcastReceiver {
	final PreOrderActivity activity;

	PayResultReceiver(PreOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !"tianque.intent.action.wcPAY".equals(intent.getAction()))
			return;
		// A missing errCode reads as -1, so it does not count as success.
		int errCode = intent.getIntExtra("errCode", -1);
		if (errCode == 0) {
			activity.onWechatPaySucceeded();
		}
		activity.paying = false;
	}

}
