/*
 * Handles the help list reply. On success it replaces the activity's items with the new list,
 * stamps the update time, saves the items to the help cache and refreshes the adapter; on failure
 * it shows the error. Afterwards it clears requesting and updates the refresh state, the empty
 * view and the last-updated label.
 */
package com.tq.shequ.activity.business;

import com.tq.shequ.CacheRegistry;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.BuyHelpResponse;
import com.tq.shequ.api.ResponseCallback;

import java.util.ArrayList;

class HelpCallback implements ResponseCallback {

	final BusinessHelpActivity activity;
	
	HelpCallback(BusinessHelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(BasicResponse r, String errDesp) {
		// Once the screen is finishing there is no UI work; only the requesting flag is cleared.
		if (activity.isFinishing()) {
			activity.requesting = false;
			return;
		}
		if (r != null && r.code == 0) {
			BuyHelpResponse response = (BuyHelpResponse) r;
			if (activity.helpItems == null) {
				activity.helpItems = new ArrayList<Object>();
			}
			activity.helpItems.clear();
			// The time is taken before saving, so the cache and the label share the same
			// timestamp.
			activity.lastUpdateMillis = System.currentTimeMillis();
			activity.helpItems.addAll(response.buyHelpList);
			CacheRegistry.getBusinessHelpCache().save(activity.helpItems,
					activity.lastUpdateMillis, activity.totalCount);
			activity.adapter.notifyDataSetChanged();
		} else {
			activity.showToastText(errDesp);
		}
		
		activity.requesting = false;
		activity.stopRefreshing();
		activity.updateEmptyView();
		activity.updateLastUpdatedLabel();
	}

}
