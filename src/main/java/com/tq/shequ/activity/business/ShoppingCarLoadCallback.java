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
	
	private final String userId;

	ShoppingCarLoadCallback(ShoppingCarActivity activity, String userId) {
		this.activity = activity;
		this.userId = userId;
	}

	@Override
	public void onResult(BasicResponse response, String reason) {
		if (activity.isFinishing()) {
			return;
		}
		
		// A reply issued for an id other than the current getGardenId() is discarded without
		// touching the cart or requestPending.
		if (!this.userId.equals(ShequApplication.getInstance().getGardenId())) {
			return;
		}
		
		if (response != null && response.code == 0) {
			ShoppingCartListResponse response2 = (ShoppingCartListResponse) response;

			// Both lists are recreated together so indexOfShop and cartItems always exist as a
			// pair.
			if (activity.indexOfShop == null || activity.cartItems == null) {
				activity.indexOfShop = new ArrayList<Merchant>();
				activity.cartItems = new ArrayList<CartItem>();
			}
			
			activity.indexOfShop.clear();
			activity.cartItems.clear();

			activity.indexOfShop.addAll(response2.carts);
			activity.cartItems.addAll(response2.products);
			// The same timestamp goes to the activity and to ShoppingCart.setCart, so the label
			// and the stored cart agree.
			activity.lastUpdateTime = System.currentTimeMillis();

			ShoppingCart.setCart(activity.indexOfShop, activity.cartItems, activity.lastUpdateTime, this.userId);
		} else {
			activity.showToastText(reason);
		}
		// Runs on success and failure alike; updateEmptyView gets reason even on success.
		activity.requestPending = false;
		activity.listView.onRefreshComplete();
		activity.updateEmptyView(reason);
		activity.updateLastUpdatedLabel();
	}
}
