/*
 * Applies one page of ride orders from the server to CarpoolActivity. A refresh replaces the list
 * and a load-more appends to it. Three guards drop the response: the activity is finishing, the
 * application's garden changed since the request, or requestId no longer equals
 * activity.startTime. Past the guards, the shared list, mode and loading flag are updated. The
 * activity's refresh, empty view and last-updated text are then updated whether the request
 * succeeded or failed.
 */
package com.tq.shequ.activity.carpool;

import com.tq.shequ.ShequApplication;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.api.TopicListResponse;
import com.tq.shequ.model.RideOrder;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;

class CarpoolListCallback implements ResponseCallback {
    final CarpoolActivity activity;
    private final String gardenId;
    private final long requestId;
    private final boolean loadMore;

    CarpoolListCallback(CarpoolActivity activity, String gardenId, long requestId, boolean loadMore) {
        this.activity = activity;
        this.gardenId = gardenId;
        this.requestId = requestId;
        this.loadMore = loadMore;
    }

    @Override
    public void onResult(BasicResponse response, String message) {
        if (activity.isFinishing()) {
            return;
        }
        if (!gardenId.equals(ShequApplication.getInstance().getGardenId())) {
            return;
        }
        if (requestId != activity.startTime) {
            return;
        }
        if (response == null || response.code != 0) {
            activity.showToastText(message);
        } else {
            TopicListResponse resp = (TopicListResponse) response;
            // The list is created only here, so the adapter's null check sees zero rows until the
            // first success.
            if (activity.items == null) {
                activity.items = new ArrayList<RideOrder>();
            }
            if (loadMore) {
                activity.items.addAll(resp.topics);
            } else {
                // A refresh stamps refreshTime before it replaces the contents.
                activity.refreshTime = System.currentTimeMillis();
                activity.items.clear();
                activity.items.addAll(resp.topics);
            }

            // A page of 20 or more sets mode 3, and a shorter or empty page sets mode 1. For
            // example, 20 items give 3 and 12 items give 1.
            if (!CollectionUtil.isEmpty(resp.topics) && resp.topics.size() >= 20) {
                activity.mode = 3;
            } else {
                activity.mode = 1;
            }
            activity.adapter.notifyDataSetChanged();
        }
        activity.loading = false;
        activity.finishRefresh();
        activity.updateEmptyView();
        activity.updateLastUpdated();
    }
}
