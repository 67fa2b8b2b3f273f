package com.tq.shequ.activity.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tq.shequ.ShoppingCart;

/**
 * Keeps the cart badge of ProductListActivity current: on tianque.intent.action.shoppingCarChange it shows
 * the cart's new count.
 */
class ProductListCartReceiver extends BroadcastReceiver {
	final ProductListActivity activity;

	ProductListCartReceiver(ProductListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.productNum.setText(String.valueOf(ShoppingCart.getCount()));
	}
}
