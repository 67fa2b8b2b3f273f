/*
 * Handles the reply to an evaluation sent from EvaluateActivity, ignored if the activity is
 * finishing or now holds another order number. A matching reply clears submitted and hides
 * loading; success shows a confirmation toast and closes the screen, and failure toasts the error
 * and keeps it open.
 */
package com.tq.shequ.activity.mainten;

import com.tq.shequ.R;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;

class EvaluateCallback implements ResponseCallback {

    final EvaluateActivity activity;
    private final String orderNo;

    EvaluateCallback(EvaluateActivity activity, String orderNo) {
        this.activity = activity;
        this.orderNo = orderNo;
    }

    @Override
    public void onResult(BasicResponse response, String errorMsg) {
        if (!activity.isFinishing() && orderNo.equals(activity.orderNo)) {
            activity.submitted = false;
            activity.hideLoading();
            if (response != null && response.code == 0) {
                activity.showToast(R.string.evaluation_create_success);
                activity.finish();
            } else {
                activity.showToastText(errorMsg);
            }
        }
    }
}
