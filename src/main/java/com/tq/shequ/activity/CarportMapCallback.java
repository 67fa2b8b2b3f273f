/*
 * Applies a parking-area reply to a CarportMapActivity by writing straight into its fields. On
 * success the floors list is replaced with the reply's items. An empty result shows an empty map
 * at once. Otherwise the garden image starts loading with the activity as the listener, so the
 * loading flag stays true until that load reports back.
 */
package com.tq.shequ.activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ParkingAreaItemResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.UrlUtils;

import java.util.ArrayList;

/**
 * 车位图回调
 */
class CarportMapCallback implements ResponseCallback {
	
	final CarportMapActivity activity;
	
	CarportMapCallback(CarportMapActivity activity){
		this.activity = activity;
	}

	@Override
	public void onResult(BasicResponse response, String errorMessage) {
		// A reply that arrives while the activity is closing is dropped, and the activity's state
		// is left untouched.
		if(activity.isFinishing()){
			return;
		}
		
		if(response != null && response.code == 0){
			ParkingAreaItemResponse resp = (ParkingAreaItemResponse)response;
			if(activity.floors == null){
				activity.floors = new ArrayList<>();
			}
			
			activity.floors.clear();
			activity.floors.addAll(resp.parkingAreaItems);
			
			if(CollectionUtil.isEmpty(resp.parkingAreaItems)){
				activity.loading = false;
				activity.showFloorMap(null, null, true);
			}else{
				ImageLoader.getInstance().loadImage(UrlUtils.resolveUrl(activity.garden.getImage().getPath()), activity);
			}
		}else{
			activity.loading = false;
			activity.showToastText(errorMessage);
			activity.loadFloors(errorMessage);
		}
		
	}

}
