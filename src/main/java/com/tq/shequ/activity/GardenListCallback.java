/*
 * Stores a garden-list reply on the requested city and shows it only if that city is still the one
 * on screen. A non-empty reply replaces the city's items. An empty or failed reply keeps whatever
 * gardens the city already had.
 */
package com.tq.shequ.activity;

import android.view.View;

import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.GardenListResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.model.Section;
import com.tq.shequ.util.CollectionUtil;

/**
 * 小区列表回调
 *
 */
class GardenListCallback implements ResponseCallback {

	final ChooseGardenActivity activity;
	private final Section city;

	GardenListCallback(ChooseGardenActivity activity, Section city) {
		this.activity = activity;
		this.city = city;
	}

	@Override
	public void onResult(BasicResponse response, String errorMessage) {
		if (activity.isFinishing()) {
			return;
		}

		if (response != null && response.code == 0) {
			GardenListResponse resp = (GardenListResponse) response;
			if (!CollectionUtil.isEmpty(resp.gardens)) {
				city.setItems(resp.gardens);
			}
		}

		// The city's name must equal activity.cityId and the back button must be visible.
		// Otherwise the gardens are only kept on the city object. If the city still has no
		// gardens, the error is shown instead.
		if (city.getName().equals(activity.cityId)
				&& activity.backButton.getVisibility() == View.VISIBLE) {
			if (CollectionUtil.isEmpty(city.getItems())) {
				activity.showToastText(errorMessage);
				activity.showErrorText(errorMessage);
			} else {
				activity.filterGardens(city.getItems());
				activity.showGardenList(city);
				activity.gardenAdapter.notifyDataSetChanged();
			}
		}
	}

}
