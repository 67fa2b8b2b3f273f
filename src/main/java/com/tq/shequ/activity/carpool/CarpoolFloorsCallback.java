/*
 * Handles a page of floors for the carpool detail screen. A load-more page is appended to the end,
 * and an earlier page is inserted at the front so the order is kept. On success it refreshes the
 * reply count, both on the carpool and in the replyCount view, and decides from the page size
 * whether more floors exist. On success or failure it clears only the loading flag for its own
 * direction and updates the header, and for load-more also the footer.
 */
package com.tq.shequ.activity.carpool;

import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.CarpoolFloorListResponse;
import com.tq.shequ.api.ResponseCallback;

import java.util.ArrayList;

class CarpoolFloorsCallback implements ResponseCallback {
    final CarpoolInfoActivity activity;
    private final boolean loadMore;

    CarpoolFloorsCallback(CarpoolInfoActivity a, boolean _loadMore) {
        activity = a;
        loadMore = _loadMore;
    }

    @Override
    public void onResult(BasicResponse response, String errMsg) {
        if (activity.isFinishing()) {
            return;
        }
        boolean noMore = false;
        if (response != null && response.code == 0) {
            CarpoolFloorListResponse resp = (CarpoolFloorListResponse) response;
            if (activity.floors == null) {
                activity.floors = new ArrayList<>();
            }
            if (loadMore) {
                activity.floors.addAll(resp.floors);
            } else {
                // An earlier page is inserted at index 0, so its floors come before the ones
                // already shown.
                activity.floors.addAll(0, resp.floors);
            }
            if (activity.carpool != null) {
                activity.carpool.setSeatCount(resp.replyNum);
            }
            activity.replyCount.setText(String.valueOf(resp.replyNum));
            // A page of fewer than 10 floors means the end was reached. A failed request leaves
            // noMore false, so the footer still offers to load.
            noMore = (resp.floors.size() < 10);
            activity.adapter.notifyDataSetChanged();
        } else {
            activity.showToastText(errMsg);
        }
        if (loadMore) {
            activity.loadingNext = false;
            activity.updateFooter(noMore);
            activity.updateHeaderVisibility();
        } else {
            activity.loadingPrevious = false;
            activity.updateHeaderVisibility();
        }
    }
}
