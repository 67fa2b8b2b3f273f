/*
 * Fills ChooseGardenActivity's city list from a city-list reply, hands the same list to ItemCache,
 * refreshes the city adapter and shows the list. A failed or missing reply shows the error message
 * both as a toast and as error text.
 */
package com.tq.shequ.activity;

import com.tq.shequ.ItemCache;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.CityListResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.model.Section;

import java.util.ArrayList;

/**
 * 选择城市回调
 */
class ChooseCityCallback implements ResponseCallback {
	
	final ChooseGardenActivity activity;
	
	ChooseCityCallback(ChooseGardenActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onResult(BasicResponse response, String errorMessage) {
		if(activity.isFinishing()){
			return;
		}
		
		if(response != null && response.code == 0){
			CityListResponse resp = (CityListResponse) response;
			// The list is created once and afterwards only cleared and refilled, so CityAdapter,
			// which reads activity.cities on every call, keeps working on the same object.
			if(activity.cities == null){
				activity.cities = new ArrayList<Section>();
			}
			activity.cities.clear();
			activity.cities.addAll(resp.cities);
			ItemCache.setEntries(activity.cities);
			activity.cityAdapter.notifyDataSetChanged();
			activity.showCityList();
		}else{
			activity.showToastText(errorMessage);
			activity.showErrorText(errorMessage);
		}
				
	}

}
