/*
 * Handles the server reply to posting a floor from TopicInfoActivity. Unless the activity is
 * finishing, it clears the loading and submitting state and re-enables input. On code 0 it shows a
 * success toast, clears the reply and calls loadMore; otherwise it shows the server message.
 */
package com.tq.shequ.activity.forum;

import com.tq.shequ.R;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;

class CreateFloorCallback implements ResponseCallback {

    final TopicInfoActivity activity;

    CreateFloorCallback(TopicInfoActivity ma) {
        this.activity = ma;
    }

    @Override
    public void onResult(BasicResponse response, String message) {
        if (!activity.isFinishing()) {
            activity.hideLoading();
            activity.submitting = false;
            activity.updateInputEnabled();
            if (null != response && response.code == 0) {
                activity.showToast(R.string.create_floor_success);
                activity.clearReply();
                activity.loadMore();
            } else {
                activity.showToastText(message);
            }
        }
    }

}
