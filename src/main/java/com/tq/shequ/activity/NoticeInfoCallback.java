/*
 * Handles the detail reply for NoticeInfoActivity: on success it stores the notice and calls
 * showNotice, otherwise it shows the error text on the screen. A reply whose requestId differs
 * from the activity's current noticeId is ignored entirely, so a late answer for an earlier notice
 * cannot overwrite the one shown.
 */
package com.tq.shequ.activity;

import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.NoticeInfoResponse;
import com.tq.shequ.api.ResponseCallback;

class NoticeInfoCallback implements ResponseCallback {
    final NoticeInfoActivity activity;
    private final String requestId;

    NoticeInfoCallback(NoticeInfoActivity activity, String requestId) {
        this.activity = activity;
        this.requestId = requestId;
    }

    @Override
    public void onResult(BasicResponse response, String errorMsg) {
        if (activity.isFinishing() || requestId.equals(activity.noticeId) == false) {
            return;
        }

        activity.requesting = false;
        if (response != null && response.code == 0) {
            NoticeInfoResponse noticeResponse = (NoticeInfoResponse) response;
            activity.notice = noticeResponse.notice;
            activity.showNotice();
        } else {
            activity.showErrorText(errorMsg);
        }
    }
}
