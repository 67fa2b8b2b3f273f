/*
 * Applies a cart list response to ShoppingCarActivity. On success it refills cartShops and
 * cartItems from the response, stamps lastUpdateTime and passes all three to ShoppingCart with the
 * garden id; on failure it toasts the reason. In both cases it then clears requestPending, ends
 * the refresh and updates the empty view and the label.
 */
package com.tq.shequ.activity.business;

import com.tq.shequ.ShequApplication;
import com.tq.shequ.ShoppingCart;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.api.ShoppingCartListResponse;
import com.tq.shequ.model.CartItem;
import com.tq.shequ.model.Merchant;

import java.util.ArrayList;

/**
 * 拉取购物车数据接口返回处理
 */
class ShoppingCarLoadCallback implements ResponseCallback {

	final ShoppingCarActivity activity;
	
	private final String gardenId;

	ShoppingCarLoadCallback(ShoppingCarActivity activity, String gardenId) {
		this.activity = activity;
		this.gardenId = gardenId;
	}

	@Override
	public void onResult(BasicResponse response, String reason) {
		if (activity.isFinishing()) {
			return;
		}
		
		// A reply for a garden other than the app's current one is dropped without touching
		// activity state.
		if (!this.gardenId.equals(ShequApplication.getInstance().getGardenId())) {
			return;
		}
		
		if (response != null && response.code == 0) {
			ShoppingCartListResponse cartResponse = (ShoppingCartListResponse) response;

			// Both lists are recreated together so cartShops and cartItems always exist as a
			// pair.
			if (activity.cartShops == null || activity.cartItems == null) {
				activity.cartShops = new ArrayList<Merchant>();
				activity.cartItems = new ArrayList<CartItem>();
			}
			
			// Clears and refills the lists in place, so any holder of these list references sees
			// the new contents.
			activity.cartShops.clear();
			activity.cartItems.clear();

			activity.cartShops.addAll(cartResponse.merchants);
			activity.cartItems.addAll(cartResponse.products);
			activity.lastUpdateTime = System.currentTimeMillis();

			// ShoppingCart receives the activity's own list objects together with the same
			// timestamp.
			ShoppingCart.setCart(activity.cartShops, activity.cartItems, activity.lastUpdateTime, this.gardenId);
		} else {
			activity.showToastText(reason);
		}
		activity.requestPending = false;
		activity.listView.onRefreshComplete();
		activity.updateEmptyView(reason);
		activity.updateLastUpdatedLabel();
	}
}
