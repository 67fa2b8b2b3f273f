/*
 * Handles the reply to an order fetch in MaintenInfoActivity, ignored if the activity is finishing
 * or now shows another order number. It clears loading, then either replaces activity.order with
 * the returned order or toasts the error. Either way it passes the reply's error string to
 * loadOrder.
 */
package com.tq.shequ.activity.mainten;

import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.MaintenOrderResponse;
import com.tq.shequ.api.ResponseCallback;

class WorkerInfoCallback implements ResponseCallback {

    final MaintenInfoActivity activity;
    private final String orderNo;

    WorkerInfoCallback(MaintenInfoActivity activity, String orderNo) {
        this.activity = activity;
        this.orderNo = orderNo;
    }

    @Override
    public void onResult(BasicResponse response, String responseError) {
        if (!activity.isFinishing() && orderNo.equals(activity.orderNo)) {
            activity.loading = false;
            if (response != null && response.code == 0) {
                MaintenOrderResponse result = (MaintenOrderResponse) response;
                activity.order = result.order;
            } else {
                activity.showToastText(responseError);
            }
            activity.loadOrder(responseError);
        }
    }
}
