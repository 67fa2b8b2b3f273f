/*
 * Finishes a cart change request for ShoppingCarActivity. Success stamps lastUpdateTime and
 * failure toasts the reason; either way it ends the refresh and updates the empty view and the
 * label. If the activity is finishing or the user is logged out, it returns without changing
 * anything.
 */
package com.tq.shequ.activity.business;

import com.tq.shequ.UserSession;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;

/**
 * 购物车接口返回处理
 */
class ShoppingCarSyncCallback implements ResponseCallback {

	final ShoppingCarActivity activity;

	ShoppingCarSyncCallback(ShoppingCarActivity activity) {
		this.activity = activity;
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
		}
		
		activity.requestPending = false;
		activity.listView.onRefreshComplete();
		activity.updateEmptyView(null);
		activity.updateLastUpdatedLabel();
	}
}
