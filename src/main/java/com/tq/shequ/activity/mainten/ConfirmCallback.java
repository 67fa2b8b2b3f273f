/*
 * Handles the reply to a request made for one order in MaintenInfoActivity. Any reply hides the
 * loading view while the activity lives; success stores status 5 on the order and redraws its
 * status, and failure toasts the error, but both only if the activity still shows the order number
 * the request was made for.
 */
package com.tq.shequ.activity.mainten;

import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;

class ConfirmCallback implements ResponseCallback {

    final MaintenInfoActivity activity;
    private final String orderNo;

    ConfirmCallback(MaintenInfoActivity activity, String orderNo) {
        this.activity = activity;
        this.orderNo = orderNo;
    }

    @Override
    public void onResult(BasicResponse response, String errorMsg) {
        if (!activity.isFinishing()) {
            activity.hideLoading();
            if (response != null && response.code == 0) {
                if (activity.order.getOrderNo().equals(orderNo)) {
                    activity.order.setStatus(5);
                    activity.updateStatus();
                }
            } else {
                if (activity.order.getOrderNo().equals(orderNo)) {
                    activity.showToastText(errorMsg);
                }
            }
        }
    }
}
