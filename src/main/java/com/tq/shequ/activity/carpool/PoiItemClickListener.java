/*
 * Handles a tap on a search result in SearchPoiActivity, with the adapter's mode at click time
 * deciding the action. In CITY mode, the tapped city takes over the current selection's address
 * and starts a city search from page 0. In POI mode, a place equal to the user's location is
 * refused. Otherwise the place is moved to the top of history or added to it, then returned.
 */
package com.tq.shequ.activity.carpool;

import android.view.View;

import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.model.LocationInfo;

class PoiItemClickListener implements View.OnClickListener {
    final SearchPoiAdapter adapter;
    private final LocationInfo item;

    PoiItemClickListener(SearchPoiAdapter adapter, LocationInfo item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first on every path, including the same-address refusal.
        adapter.activity.dialog.dismiss();
        if (adapter.mode == SearchMode.CITY) {
            adapter.activity.showLoadingResource(0);
            // search in city
            item.setAddress(adapter.activity.selectedPoi.getAddress());
            adapter.activity.selectedPoi = item;
            adapter.activity.pageNum = 0;
            adapter.activity.searchCityPoi();
        } else {
            if (item.equals(ShequApplication.getInstance().getUserLocation())) {
                adapter.activity.showToast(R.string.carpool_same_address);
                return;
            }
            adapter.activity.showLoadingResource(0);
            if (!adapter.activity.moveToHistoryTop(item)) {
                adapter.activity.addToHistory(item);
            }
            adapter.activity.returnSelectedPoi(item);
        }
    }
}
