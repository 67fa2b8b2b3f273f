/*
 * Handles the result of sending a reply from CarpoolFloorInfoActivity2. The input is unlocked
 * before the result is checked, so it is usable again after a failure. On success, the reply
 * target and draft are cleared, the input is emptied and more replies are loaded.
 */
package com.tq.shequ.activity.carpool;

import com.tq.shequ.R;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;

class PostReplyCallback implements ResponseCallback {
    final CarpoolFloorInfoActivity2 activity;
    PostReplyCallback(CarpoolFloorInfoActivity2 activity){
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
            activity.currentReplyId = null;
            activity.replyContent = "";
            activity.inputEdit.setText(activity.replyContent);
            activity.loadMore();
        }
    }
}
