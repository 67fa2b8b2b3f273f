/*
 * Turns map suggestion results into SearchPoiActivity's history list, which SuggestionAdapter
 * displays.
 */
package com.tq.shequ.activity.carpool;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.tq.shequ.model.LocationInfo;

import java.util.ArrayList;

class PoiSuggestionListener implements OnGetSuggestionResultListener {
    final SearchPoiActivity activity;

    PoiSuggestionListener(SearchPoiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        activity.hideLoading();
        // A fresh list replaces history on every result. A null result or a result with no
        // suggestions therefore leaves history empty, and the view is refreshed either way.
        activity.history = new ArrayList<LocationInfo>();
        if (suggestionResult != null && suggestionResult.getAllSuggestions() != null) {
            for (SuggestionInfo info : suggestionResult.getAllSuggestions()) {
                activity.history.add(new LocationInfo(info));
            }
            activity.refreshHistoryView();
        } else {
            activity.refreshHistoryView();
        }
    }
}
