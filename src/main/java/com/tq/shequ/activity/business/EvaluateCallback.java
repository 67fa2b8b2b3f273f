/*
 * Handles the reply to an order evaluation. On success it sets status 5 on the activity's order
 * and on the matching cached order, saves the cache and closes the screen; otherwise it shows the
 * error text. submitting is cleared on every path.
 */
package com.tq.shequ.activity.business;

import com.tq.shequ.PrefsListCache;
import com.tq.shequ.R;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.model.ServiceOrder;

import java.util.ArrayList;

class EvaluateCallback implements ResponseCallback {
	final OrderEvaluateActivity activity;
	private final String sid;

	EvaluateCallback(OrderEvaluateActivity activity, String sid) {
		this.activity = activity;
		this.sid = sid;
	}

	@Override
	public void onResult(BasicResponse r, String errDesp) {
		// A reply that arrives while the screen is finishing, or after the session changed (sid no
		// longer current), is dropped, but submitting is still reset.
		if (activity.isFinishing() || !UserSession.isCurrentSid(sid)) {
			activity.submitting = false;
			return;
		}

		if (r != null && r.code == 0) {
			activity.showToast(R.string.evaluation_create_success);
			activity.order.setStatus(5);
			PrefsListCache cache = UserSession.getMyOrderData();
			ArrayList<Object> items = cache.getItems();
			int count = items.size();
			// Only the first cached order whose id matches is updated.
			for (int i = 0; i < count; i++) {
				if (((ServiceOrder) items.get(i)).getServeOrderId().equals(
						activity.order.getServeOrderId())) {
					((ServiceOrder) items.get(i))
							.setStatus(5);
					break;
				}
			}
			// Saves with the cache's existing refresh time and mode, so only the items change.
			cache.save(items, cache.getLastRefresh(), cache.getMode());
			activity.finish();
		} else {
			activity.showToastText(errDesp);
		}
		activity.submitting = false;
	}
}
