/*
 * Handles the result of posting a floor on the carpool screen. It re-enables input on any result.
 * On success it clears the input and loads the next page so the new floor appears.
 */
package com.tq.shequ.activity.carpool;

import com.tq.shequ.R;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;

class CreateFloorCallback2 implements ResponseCallback {
    final CarpoolInfoActivity activity;

    CreateFloorCallback2(CarpoolInfoActivity a) {
        activity = a;
    }

    @Override
    public void onResult(BasicResponse response, String errMsg) {
        if (activity.isFinishing()) {
            return;
        }
        activity.hideLoading();
        activity.sending = false;
        activity.updateInputEnabled();
        if (response == null || response.code != 0) {
            activity.showToastText(errMsg);
        } else {
            activity.showToast(R.string.create_floor_success);
            // Fetches the following page, so the just-posted floor is added at the end of the
            // list.
            activity.clearInput();
            activity.loadMore();
        }
    }
}
