/*
 * Handles one page of the user's order list. A fresh load (append false) clears the list and
 * stamps the update time; an append adds the page to the end. It then sets status from the page
 * size, saves the whole list with that time and status to the session's order cache, and refreshes
 * the adapter; an error shows a toast. Afterwards it clears requesting and updates the refresh
 * state, the empty view and the label.
 */
package com.tq.shequ.activity.business;

import com.tq.shequ.UserSession;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.api.ServeOrderListResponse;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;

class OrderListCallback implements ResponseCallback {
	final MyOrderListActivity activity;
	private final String sid;
	private final boolean append;

	OrderListCallback(MyOrderListActivity activity, String sid,
			boolean append) {
		this.activity = activity;
		this.sid = sid;
		this.append = append;
	}

	@Override
	public void onResult(BasicResponse r, String errDesp) {
		if (activity.isFinishing() || !UserSession.isCurrentSid(sid)) {
			activity.requesting = false;
			return;
		}
		if (r != null && r.code == 0) {
			ServeOrderListResponse response = (ServeOrderListResponse) r;
			if (activity.orders == null) {
				activity.orders = new ArrayList<Object>();
			}
			if (!append) {
				// The time changes only on a fresh load, so appended pages keep the first page's
				// timestamp.
				activity.orders.clear();
				activity.lastUpdateMillis = System.currentTimeMillis();
			}
			activity.orders.addAll(response.serveOrders);
			// A page with fewer than 10 orders, or none, sets status 1; 10 or more sets 3. For
			// example, 7 results give 1.
			if(CollectionUtil.isEmpty(response.serveOrders) || response.serveOrders.size()<10) {
				activity.status = 1;
			}else {
				activity.status = 3;
			}
			UserSession.getMyOrderData().save(activity.orders,
					activity.lastUpdateMillis, activity.status);
			activity.orderAdapter.notifyDataSetChanged();
		} else {
			activity.showToastText(errDesp);
		}
		activity.requesting = false;
		activity.stopRefreshing();
		activity.updateEmptyView();
		activity.updateLastUpdatedLabel();
	}

}
