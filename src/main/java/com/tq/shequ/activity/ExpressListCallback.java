/*
 * Applies a parcel-list reply to MyExpressActivity, replacing the list on refresh or appending on
 * load-more. It writes expressList, lastUpdateTime and expressState straight into the activity and
 * saves them to the session's express data. It then clears loading and refreshes the adapter,
 * empty view and update label.
 */
package com.tq.shequ.activity;

import com.tq.shequ.UserSession;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ExpressListResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.model.ExpressParcel;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;

class ExpressListCallback implements ResponseCallback {

	final MyExpressActivity activity;
	private final String sid;
	private final boolean loadMore;

	ExpressListCallback(MyExpressActivity activity, String sid,
			boolean loadMore) {
		this.activity = activity;
		this.sid = sid;
		this.loadMore = loadMore;
	}

	@Override
	public void onResult(BasicResponse response, String errorMessage) {
		// A reply for a finishing screen, or for a sid that is no longer current, is dropped; only
		// the loading flag is released so a new request can start.
		if (activity.isFinishing() || !UserSession.isCurrentSid(sid)) {
			activity.loading = false;
			return;
		}
		if (response != null && response.code == 0) {
			ExpressListResponse resp = (ExpressListResponse) response;
			if (activity.expressList == null) {
				activity.expressList = new ArrayList<ExpressParcel>();
			}
			if (!loadMore) {
				activity.expressList.clear();
				// The timestamp is taken only on refresh, so a load-more keeps the time of the
				// last full refresh.
				activity.lastUpdateTime = System.currentTimeMillis();
			}
			activity.expressList.addAll(resp.expresses);
			// a full page of 20 means more may follow (3), otherwise all loaded (1)
			if (CollectionUtil.isEmpty(resp.expresses)
					|| resp.expresses.size() < 20) {
				activity.expressState = 1;
			} else {
				activity.expressState = 3;
			}
			// Saved after every successful reply, including load-more, with the merged list.
			UserSession.getMyExpressData().save(activity.expressList,
					activity.lastUpdateTime, activity.expressState);
			activity.adapter.notifyDataSetChanged();
		} else {
			activity.showToastText(errorMessage);
		}
		// Runs on success and failure alike, so a failed request still ends the loading and
		// refresh indicators.
		activity.loading = false;
		activity.resetRefreshState();
		activity.updateEmptyView();
		activity.updateLastUpdatedLabel();
	}

}
