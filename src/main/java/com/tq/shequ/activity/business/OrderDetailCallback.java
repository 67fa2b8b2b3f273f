/*
 * Handles the order detail reply for the order info screen. When the server's status differs from
 * the one shown, it copies status, changes, courier and products into the activity's order and
 * into each matching cached order, then saves the cache and refreshes the screen. An unchanged
 * status leaves everything as it is, and a failure shows the error. Unless the reply is dropped,
 * it then ends the pull-to-refresh and updates the label.
 */
package com.tq.shequ.activity.business;

import com.tq.shequ.PrefsListCache;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.api.ServeOrderDetailResponse;
import com.tq.shequ.model.ServiceOrder;

import java.util.ArrayList;

class OrderDetailCallback implements ResponseCallback {
	final OrderInfoActivity activity;
	private final String sid;

	OrderDetailCallback(OrderInfoActivity activity, String sid) {
		this.activity = activity;
		this.sid = sid;
	}

	@Override
	public void onResult(BasicResponse r, String errDesp) {
		// A reply for a finishing screen or a replaced session only clears isRequesting; the
		// refresh view is not completed here.
		if (activity.isFinishing() || !UserSession.isCurrentSid(sid)) {
			activity.isRequesting = false;
			return;
		}
		if (r != null && r.code == 0) {
			ServeOrderDetailResponse response = (ServeOrderDetailResponse) r;
			// Only a status change triggers the copy; a changed product list with the same status
			// is not applied.
			if (response.serveOrder.getStatus() != activity.order.getStatus()) {
				activity.order.setStatus(response.serveOrder.getStatus());
				activity.order.setChanges(response.serveOrder.getChanges());
				activity.order.setCourier(response.serveOrder.getCourier());
				activity.order.setProducts(response.serveOrder.getProducts());

				PrefsListCache cache = UserSession.getMyOrderData();
				ArrayList<Object> items = cache.getItems();
				int count = items.size();
				// This loop has no break, so every cached entry with this id is updated.
				for (int i = 0; i < count; i++) {
					if (((ServiceOrder) items.get(i)).getServeOrderId().equals(
							activity.order.getServeOrderId())) {
						((ServiceOrder) items.get(i)).setStatus(response.serveOrder.getStatus());
						((ServiceOrder) items.get(i)).setChanges(response.serveOrder.getChanges());
						((ServiceOrder) items.get(i)).setCourier(response.serveOrder.getCourier());
						((ServiceOrder) items.get(i)).setProducts(response.serveOrder.getProducts());
					}
				}
				// Keeps the cache's refresh time and mode and replaces only the items.
				cache.save(items, cache.getLastRefresh(), cache.getMode());
				//刷新需要刷新产品明细和订单状态
				activity.refreshOrderStatus();
			}
		} else {
			activity.showToastText(errDesp);
		}
		activity.isRequesting = false;
		activity.refreshListView.onRefreshComplete();
		activity.updateLastUpdatedLabel();
	}

}
