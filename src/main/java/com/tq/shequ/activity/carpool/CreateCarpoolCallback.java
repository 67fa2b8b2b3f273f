/*
 * Handles the server's reply to a new carpool submission. On any result it clears the submitting
 * flag and the loading view. On success it shows a toast, opens the detail screen for the returned
 * topicId and closes the form.
 */
package com.tq.shequ.activity.carpool;

import com.tq.shequ.R;
import com.tq.shequ.api.AddCarpoolTopicResponse;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;

class CreateCarpoolCallback implements ResponseCallback {
    final CreateCarpoolActivity activity;

    CreateCarpoolCallback(CreateCarpoolActivity a) {
        activity = a;
    }

    @Override
    public void onResult(BasicResponse response, String errMsg) {
        if (activity.isFinishing()) {
            return;
        }
        // Cleared before branching, so the user can submit again after a failure.
        activity.submitting = false;
        activity.hideLoading();
        if (response == null || response.code != 0) {
            activity.showToastText(errMsg);
        } else {
            activity.showToast(R.string.carpool_create_success);
            AddCarpoolTopicResponse resp = (AddCarpoolTopicResponse) response;
            CarpoolInfoActivity.launch(activity, resp.topicId, null);
            activity.finish();
        }
    }
}
