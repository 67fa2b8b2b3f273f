/*
 * Acts on a tapped history or suggestion entry, refusing one equal to the user's location. With an
 * empty search box, the entry is treated as history and returned right away. With text typed, the
 * entry is resolved first, by keyword search, by history or by geocoding.
 */
package com.tq.shequ.activity.carpool;

import android.text.TextUtils;
import android.view.View;

import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.model.LocationInfo;

import java.util.Collections;

class SuggestionClickListener implements View.OnClickListener {

    final SuggestionAdapter adapter;
    private final LocationInfo item;

    SuggestionClickListener(SuggestionAdapter adapter, LocationInfo item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (item.equals(ShequApplication.getInstance().getUserLocation())) {
            adapter.activity.showToast(R.string.carpool_same_address);
            return;
        }

        // The text is trimmed, so a box holding only whitespace counts as empty.
        if (TextUtils.isEmpty(adapter.activity.searchEdit.getText().toString().trim())) {
            // The list is reversed in place, then the entry is removed and appended so it ends up
            // last before the list is saved.
            Collections.reverse(adapter.activity.history);
            adapter.activity.history.remove(item);
            adapter.activity.history.add(item);
            adapter.activity.saveHistory(adapter.activity.history);
            adapter.activity.returnSelectedPoi(item);
        } else {
            adapter.activity.showLoadingResource(0);
            adapter.activity.selectedPoi = item;
            // An entry with an empty city is searched by its address as a keyword, using the fixed
            // city name given here, starting from page 0.
            if (item.getCity().equals("")) {
                // 根据keyword搜索
                adapter.activity.poiSearch.searchInCity(new PoiCitySearchOption().city("全国")
                        .keyword(item.getAddress()).pageNum(0));
            } else {
                // If the entry is already in history, it is moved to the top and returned at once.
                // Otherwise its address, city and district are joined and geocoded within its
                // city.
                if (!adapter.activity.moveToHistoryTop(adapter.activity.selectedPoi)) {
                    adapter.activity.geoCoder.geocode(new GeoCodeOption()
                            .address(new StringBuilder(String.valueOf(item.getAddress()))
                                    .append(item.getCity()).append(item.getDistrict()).toString())
                            .city(item.getCity()));
                } else {
                    adapter.activity.hideLoading();
                    adapter.activity.returnSelectedPoi(adapter.activity.selectedPoi);
                }
            }
        }
    }
}
