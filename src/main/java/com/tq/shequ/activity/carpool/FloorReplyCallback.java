/*
 * Appends a page of replies to CarpoolFloorInfoActivity and mirrors the list into the activity's
 * floor. On any outcome the loading flag is cleared and the footer is updated.
 */
package com.tq.shequ.activity.carpool;

import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.FloorReplyListResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.model.FloorReply2;

import java.util.ArrayList;

class FloorReplyCallback implements ResponseCallback {
    final CarpoolFloorInfoActivity activity;

    FloorReplyCallback(CarpoolFloorInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(BasicResponse response, String message) {
        if (activity.isFinishing()) {
            return;
        }
        if (response == null || response.code != 0) {
            activity.showToastText(message);
        } else {
            if (activity.replies == null) {
                activity.replies = new ArrayList<FloorReply2>();
            }
            FloorReplyListResponse listResponse = (FloorReplyListResponse) response;
            activity.replies.addAll(listResponse.replies);
            activity.adapter.notifyDataSetChanged();
            // The floor is given the activity's own reply list, so activity.floor must already be
            // set when a page succeeds.
            activity.floor.setReplies(activity.replies);
            // A page of fewer than 20 is treated as the last, so the reply count is set to the
            // loaded total. For example, 40 already loaded plus a page of 7 gives 47.
            if (listResponse.replies.size() < 20) {
                activity.floor.setReplyNum(activity.replies.size());
            }
        }
        activity.loadingReplies = false;
        activity.updateFooter();
    }
}
