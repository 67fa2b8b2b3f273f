package com.tq.shequ.activity.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tq.shequ.ShoppingCart;

/**
 * Keeps the cart badge of ProductInfoActivity current: on tianque.intent.action.shoppingCarChange it shows
 * the cart's new count.
 */
class CartChangeReceiver2 extends BroadcastReceiver {
	final ProductInfoActivity activity;

	CartChangeReceiver2(ProductInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.carNum.setText(String.valueOf(ShoppingCart.getCount()));
	}
}
