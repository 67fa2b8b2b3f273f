/*
 * Receives the detail reply for MyReportInfoActivity. On success it stores the reply's
 * carViolation as activity.report; otherwise it shows the error text. It then clears requesting
 * and calls loadReport with the error message.
 */
package com.tq.shequ.activity;

import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.api.VehicleViolationDetailResponse;

class MyReportInfoCallback implements ResponseCallback {
    final MyReportInfoActivity activity;

    MyReportInfoCallback(MyReportInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(BasicResponse response, String errorMsg) {
        // When the screen is closing, only the requesting flag is reset and nothing is shown.
        if (activity.isFinishing()) {
            activity.requesting = false;
            return;
        }

        if (response != null && response.code == 0) {
            VehicleViolationDetailResponse violationResponse = (VehicleViolationDetailResponse) response;
            activity.report = violationResponse.carViolation;
        } else {
            activity.showToastText(errorMsg);
        }

        activity.requesting = false;
        activity.loadReport(errorMsg);
    }
}
