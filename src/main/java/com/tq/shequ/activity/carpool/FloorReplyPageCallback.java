/*
 * Merges a page of replies into CarpoolFloorInfoActivity2 in either direction. Load-more pages go
 * after the current replies, and earlier pages go before them. A page shorter than 20 marks that
 * direction as finished. That result goes to the footer for load-more and to the header otherwise.
 * A failed request leaves loadToEnd false.
 */
package com.tq.shequ.activity.carpool;

import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.FloorReplyListResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.model.FloorReply2;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;

class FloorReplyPageCallback implements ResponseCallback {
    final CarpoolFloorInfoActivity2 activity;
    private final boolean loadMore;

    FloorReplyPageCallback(CarpoolFloorInfoActivity2 activity, boolean loadMore) {
        this.activity = activity;
        this.loadMore = loadMore;
    }

    @Override
    public void onResult(BasicResponse response, String message) {
        if (activity.isFinishing()) {
            return;
        }
        boolean loadToEnd = false;
        // This is taken before the page is merged, so it records whether the list was empty before
        // this response.
        boolean oldEmpty = CollectionUtil.isEmpty(activity.replies);
        if (response == null || response.code != 0) {
            activity.showToastText(message);
        } else {
            FloorReplyListResponse listResponse = (FloorReplyListResponse) response;
            if (activity.replies == null) {
                activity.replies = new ArrayList<FloorReply2>();
            }
            if (loadMore) {
                activity.replies.addAll(listResponse.replies);
            } else {
                // Earlier replies are inserted at index 0 so they come before the ones already
                // shown.
                activity.replies.addAll(0, listResponse.replies);
            }
            if (listResponse.replies.size() < 20) {
                loadToEnd = true;
            }
            activity.adapter.notifyDataSetChanged();
        }
        if (loadMore) {
            activity.loadingMore = false;
            activity.updateFooterVisibility(loadToEnd);
            // When load-more fills a list that was empty, the header is hidden as well.
            if (oldEmpty) {
                activity.updateHeaderVisibility(false);
            }
        } else {
            activity.loadingPrevious = false;
            activity.updateHeaderVisibility(loadToEnd);
        }
    }
}
