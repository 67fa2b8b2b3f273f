/*
 * Handles the express detail reply for OpenExpressActivity. A reply that matches the current
 * expressId clears requested, then either stores and shows the express or shows the error text. A
 * reply for another id, or one arriving while the screen closes, changes nothing.
 */
package com.tq.shequ.activity;

import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ExpressInfoResponse;
import com.tq.shequ.api.ResponseCallback;

class OpenExpressCallback implements ResponseCallback {
    final OpenExpressActivity activity;
    private final String requestId;

    OpenExpressCallback(OpenExpressActivity activity, String requestId) {
        this.activity = activity;
        this.requestId = requestId;
    }

    @Override
    public void onResult(BasicResponse response, String errMsg) {
        if (activity.isFinishing() || requestId.equals(activity.expressId) == false) {
            return;
        }

        activity.requested = false;
        if (response != null && response.code == 0) {
            ExpressInfoResponse expressResponse = (ExpressInfoResponse) response;
            activity.express = expressResponse.express;
            activity.showExpress();
        } else {
            activity.showErrorText(errMsg);
        }
    }
}
