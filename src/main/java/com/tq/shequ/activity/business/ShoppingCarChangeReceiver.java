package com.tq.shequ.activity.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tq.shequ.ShoppingCart;

/**
 * On tianque.intent.action.shoppingCarChange the cart screen takes the cart's lists again (when
 * they belong to the garden it shows), so added, changed and deleted items appear.
 */
class ShoppingCarChangeReceiver extends BroadcastReceiver {
	final ShoppingCarActivity activity;

	ShoppingCarChangeReceiver(ShoppingCarActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (TextUtils.equals(ShoppingCart.getGardenId(), activity.cartGardenId)) {
			activity.cartShops = ShoppingCart.getShops();
			activity.cartItems = ShoppingCart.getProducts();
			activity.refreshSummary();
			activity.updateEmptyView(null);
		}
	}
}
