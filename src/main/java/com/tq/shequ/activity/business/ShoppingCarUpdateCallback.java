/*
 * Handles the reply to a cart quantity change. Success stamps lastUpdateTime. Failure toasts the
 * reason, writes the quantity captured at construction back into the item at position and
 * refreshes the summary. Nothing runs when the activity is finishing or no user is logged in.
 */
package com.tq.shequ.activity.business;

import com.tq.shequ.UserSession;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;

/**
 * 修改购物车商品数量的接口返回处理，失败时恢复原数量
 */
class ShoppingCarUpdateCallback implements ResponseCallback {
	
	final ShoppingCarActivity activity;
	
	private final int position;
	
	private final int quantity;
	
	ShoppingCarUpdateCallback(ShoppingCarActivity activity, int position, int quantity) {
		this.activity = activity;
		this.position = position;
		this.quantity = quantity;
	}

	@Override
	public void onResult(BasicResponse response, String reason) {
		if (activity.isFinishing() || !UserSession.isLoggedIn()) {
			return;
		}
		
		if (response != null && response.code == 0) {
			activity.lastUpdateTime = System.currentTimeMillis();
		} else {
			activity.showToastText(reason);
			
			// position must still point at the same item when the reply arrives.
			activity.cartItems.get(position).setQuantity(quantity);
			
			activity.refreshSummary();
		}
		activity.requestPending = false;
		activity.listView.onRefreshComplete();
		activity.updateEmptyView(null);
		activity.updateLastUpdatedLabel();
	}
}
