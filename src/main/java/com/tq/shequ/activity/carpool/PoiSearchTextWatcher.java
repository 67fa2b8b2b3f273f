package com.tq.shequ.activity.carpool;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the search box of SearchPoiActivity. An empty box shows the saved history, headline and
 * map entry; typed text hides them. Suggestions are asked for only by the search button or IME action.
 */
class PoiSearchTextWatcher implements TextWatcher {
    final SearchPoiActivity activity;

    PoiSearchTextWatcher(SearchPoiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.refreshHistoryView();
    }
}
