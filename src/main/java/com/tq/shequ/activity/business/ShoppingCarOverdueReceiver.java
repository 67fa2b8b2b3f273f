package com.tq.shequ.activity.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On tianque.intent.action.shoppingCarOverdue (sent when an order was refused because the cart
 * changed) the cart screen reloads the cart from the server.
 */
class ShoppingCarOverdueReceiver extends BroadcastReceiver {
	final ShoppingCarActivity activity;

	ShoppingCarOverdueReceiver(ShoppingCarActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.listView.setRefreshing();
		activity.loadCart();
	}
}
