/*
 * Handles the result of a post from CarpoolFloorInfoActivity. The sending flag, loading indicator
 * and input state are reset first on every outcome. After that, a failure shows the server
 * message. A success shows a confirmation, sets selectedPosition to -2, calls selectReply(-1) and
 * loads more replies.
 */
package com.tq.shequ.activity.carpool;

import com.tq.shequ.R;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;

class CreateFloorCallback implements ResponseCallback {
    final CarpoolFloorInfoActivity activity;

    CreateFloorCallback(CarpoolFloorInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(BasicResponse response, String message) {
        if (activity.isFinishing()) {
            return;
        }
        activity.sending = false;
        activity.hideLoading();
        activity.updateInputState();
        if (response == null || response.code != 0) {
            activity.showToastText(message);
        } else {
            activity.showToast(R.string.create_floor_success);
            activity.selectedPosition = -2;
            activity.selectReply(-1);
            activity.loadMore();
        }
    }
}
