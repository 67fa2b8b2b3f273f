/*
 * Handles the reply to a delete request from TopicInfoActivity. Unless the activity is finishing,
 * it hides the loading view and clears the deleting flag. On code 0 it acts according to the type
 * it was built with; otherwise it shows the server message as a toast.
 */
package com.tq.shequ.activity.forum;

import com.tq.shequ.R;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;

class DeleteTopicCallback implements ResponseCallback {

    final TopicInfoActivity activity;
    private final int type;
    private final String floorId;

    DeleteTopicCallback(TopicInfoActivity activity, int type, String floorId) {
        this.activity = activity;
        this.type = type;
        this.floorId = floorId;
    }

    @Override
    public void onResult(BasicResponse response, String message) {
        if (!activity.isFinishing()) {
            activity.hideLoading();
            activity.deleting = false;
            if (null != response && response.code == 0) {
                // Type 1 deleted the whole topic, so the screen closes. Type 2 deleted the floor
                // with floorId, which is removed from the list. Any other type only resets the
                // loading and deleting state.
                if (type == 1) {
                    activity.showToast(R.string.delete_topic_success);
                    activity.finish();
                } else if (type == 2) {
                    activity.showToast(R.string.delete_topic_floor_success);
                    activity.removeFloor(this.floorId);
                }
            } else {
                activity.showToastText(message);
            }
        }
    }

}
