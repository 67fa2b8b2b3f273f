package com.tq.shequ.activity.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tq.shequ.ShoppingCart;

/**
 * Keeps the cart badge of SearchProductActivity current: on tianque.intent.action.shoppingCarChange it shows
 * the cart's new count.
 */
class CartChangeReceiver3 extends BroadcastReceiver {
	final SearchProductActivity activity;

	CartChangeReceiver3(SearchProductActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.productNumText.setText(String.valueOf(ShoppingCart.getCount()));
	}
}
