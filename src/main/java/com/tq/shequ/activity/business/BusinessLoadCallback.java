/*
 * Applies a product list response to BusinessActivity. On success it refills the activity's
 * product list, stamps the update time, saves list and time to the business cache and refreshes
 * the list; on failure it toasts the reason. Either way it then ends the pull-to-refresh and
 * updates the last-updated label.
 */
package com.tq.shequ.activity.business;

import com.tq.shequ.CacheRegistry;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ProductListResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.model.Commodity;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;

/**
 * 拉取商品清单结果
 */
class BusinessLoadCallback implements ResponseCallback {

	final BusinessActivity activity;
	
	private final String gardenId;

	BusinessLoadCallback(BusinessActivity activity, String gardenId) {
		this.activity = activity;
		this.gardenId = gardenId;
	}

	@Override
	public void onResult(BasicResponse response, String reason) {
		if (activity.isFinishing()) {
			return;
		}
		
		// Drops the response when the app's current garden differs from the garden the request was
		// made for, so one garden's list never replaces another's.
		if (!this.gardenId.equals(ShequApplication.getInstance().getGardenId())) {
			return;
		}

		if (response != null && response.code == 0) {
			ProductListResponse productListResponse = (ProductListResponse) response;

			if (activity.products == null) {
				activity.products = new ArrayList<Commodity>();
			}

			// The same timestamp goes to the activity and into the cache entry.
			activity.lastUpdateMillis = System.currentTimeMillis();

			activity.products.clear();
			activity.products.addAll(productListResponse.products);

			// -1 when the list is empty; otherwise the index of the first null entry, or -1 if no
			// entry is null.
			activity.loadedCount = CollectionUtil.isEmpty(activity.products) ? -1 : activity.products.indexOf(null);

			CacheRegistry.getBusinessCache().save(activity.products, activity.lastUpdateMillis, 1, activity.currentAreaId);

			activity.refreshList();
		} else {
			activity.showToastText(reason);
		}

		// Cleared after both success and failure handling.
		activity.requesting = false;
		activity.listView.onRefreshComplete();
		activity.updateLastUpdatedLabel();
	}
}
