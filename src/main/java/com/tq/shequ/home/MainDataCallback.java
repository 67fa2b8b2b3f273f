/*
 * Applies the home page reply to MainFragment. When the fragment is gone the reply is dropped. On
 * success it records which garden the data belongs to, stamps the load time, caches the data and
 * the garden in the application, and rebinds the views. Either way it ends the loading and refresh
 * state.
 */
package com.tq.shequ.home;

import com.tq.shequ.ShequApplication;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.FirstPageResponse;
import com.tq.shequ.api.ResponseCallback;

class MainDataCallback implements ResponseCallback {

	final MainFragment fragment;
	
	MainDataCallback(MainFragment fragment) {
		this.fragment=fragment;
	}
	
	@Override
	public void onResult(BasicResponse response, String errMsg) {
		if(!fragment.isAlive()) return;
		
		if (response != null && response.code == 0) {
			FirstPageResponse rsp = (FirstPageResponse) response;
			
			// Records the garden this data was loaded for; onResume compares it with the current
			// garden to decide whether to reload.
			fragment.gardenId = ShequApplication.getInstance().getGardenId();
			
			fragment.homeData = rsp.homeData;
			// The stamp is what TimeoutChecker later reads in onResume to decide whether the data
			// has expired.
			fragment.homeData.setUpdateTime(System.currentTimeMillis());
			// The cached copy lets a new fragment show this data before its own request finishes.
			ShequApplication.getInstance().setFirstPageData(fragment.homeData);
			ShequApplication.getInstance().setCurrentGarden(rsp.garden);
			fragment.bindData();
		} else {
			fragment.showToast(errMsg);
		}
		
		// Cleared on success and on failure, since loadData will not send a new request while this
		// flag is set.
		fragment.loading = false;
		fragment.stopRefreshing();
	}
}
