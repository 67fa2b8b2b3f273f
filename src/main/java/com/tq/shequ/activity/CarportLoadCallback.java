/*
 * Applies a parking-area response to CarportActivity. Once past the drop guard, a success with
 * code 0 replaces the activity's carports list, stamps lastUpdated, saves both to the garden map
 * cache and refreshes the adapter. A null response or any other code shows the error text instead.
 * Either way it then clears requesting, ends the pull refresh and rebuilds the popup menu and the
 * last-updated label.
 */
package com.tq.shequ.activity;

import com.tq.shequ.CacheRegistry;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ParkingAreaResponse;
import com.tq.shequ.api.ResponseCallback;

import java.util.ArrayList;

class CarportLoadCallback implements ResponseCallback {
	final CarportActivity carportActivity;
	private final String gardenId;
	
	CarportLoadCallback(CarportActivity activity, String gardenId) {
		this.carportActivity = activity;
		this.gardenId = gardenId;
	}

	@Override
	public void onResult(BasicResponse basicResponse, String errorText) {
		// Drops the result when the screen is closing or the garden changed after the request.
		// gardenId is the one captured at request time.
		if (carportActivity.isFinishing()
				|| !gardenId.equals(ShequApplication.getInstance().getGardenId())) {
			return;
		}
		if (basicResponse != null && basicResponse.code == 0) {
			ParkingAreaResponse response = (ParkingAreaResponse) basicResponse;
			if (carportActivity.carports == null) {
				carportActivity.carports = new ArrayList();
			}
			carportActivity.lastUpdated = System.currentTimeMillis();
			carportActivity.carports.clear();
			carportActivity.carports.addAll(response.parkingAreas);
			// Saves the refreshed list with its timestamp, the constant 1 and the gardenId
			// captured at request time.
			CacheRegistry.getGardenMapCache().save(
					carportActivity.carports,
					carportActivity.lastUpdated, 1, gardenId);
			carportActivity.adapter.notifyDataSetChanged();
		} else {
			carportActivity.showToastText(errorText);
		}
		carportActivity.requesting = false;
		carportActivity.listView.onRefreshComplete();
		carportActivity.createPopupMenu();
		carportActivity.updateLastUpdatedLabel();
	}
}
