package com.tq.shequ.activity;

import com.tq.shequ.CacheRegistry;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.PublicReportResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;

/**
 * Handles one page of public reports. gardenId is the key the list is cached under.
 */
class PublicReportCallback implements ResponseCallback {
    final PublicReportActivity activity;
    private final boolean loadMore;
    private final String gardenId;

    PublicReportCallback(PublicReportActivity activity, boolean loadMore, String gardenId) {
        this.activity = activity;
        this.loadMore = loadMore;
        this.gardenId = gardenId;
    }

    @Override
    public void onResult(BasicResponse response, String errMsg) {
        // loading is cleared even when the screen is closing, so this reply never leaves it set.
        if (activity.isFinishing()) {
            activity.loading = false;
            return;
        }
        // A reply for a garden other than the current one is dropped; the screen resets loading
        // when it takes up the new garden.
        if (!gardenId.equals(ShequApplication.getInstance().getGardenId())) {
            return;
        }

        if (response != null && response.code == 0) {
            PublicReportResponse reportResponse = (PublicReportResponse) response;
            if (activity.items == null) {
                activity.items = new ArrayList<>();
            }

            if (loadMore == false) {
                activity.items.clear();
                // The update time moves only on a full refresh. Appending keeps it.
                activity.lastUpdateTime = System.currentTimeMillis();
            }
            activity.items.addAll(reportResponse.reports);

            // a full page means more may follow (3), otherwise everything is loaded (1)
            if (CollectionUtil.isEmpty(reportResponse.reports) == false && reportResponse.reports.size() >= 10) {
                // With a page size of 10, exactly 10 items sets 3 and 9 sets 1.
                activity.loadState = 3;
            } else {
                activity.loadState = 1;
            }
            // The whole accumulated list is cached under gardenId.
            CacheRegistry.getReportCache().save(activity.items, activity.lastUpdateTime, activity.loadState, gardenId);
            activity.adapter.notifyDataSetChanged();
        } else {
            activity.showToastText(errMsg);
        }

        // These run after both outcomes, so refresh and empty state always settle.
        activity.loading = false;
        activity.finishRefresh();
        activity.updateEmptyView();
        activity.updateLastUpdatedLabel();
    }
}
