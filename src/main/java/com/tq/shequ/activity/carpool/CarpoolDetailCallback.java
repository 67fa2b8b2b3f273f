package com.tq.shequ.activity.carpool;

import com.tq.shequ.ItemCache;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.api.TopicInfoResponse;

/**
 * Applies a loaded carpool detail to the activity, but only if it is still open and still showing
 * the same carpool id.
 */
class CarpoolDetailCallback implements ResponseCallback {
    final CarpoolInfoActivity activity;
    private final String carpoolId;

    CarpoolDetailCallback(CarpoolInfoActivity a, String _carpoolId) {
        activity = a;
        carpoolId = _carpoolId;
    }

    @Override
    public void onResult(BasicResponse response, String errMsg) {
        // ignore responses for a carpool that is no longer shown
        if (activity.isFinishing() || !carpoolId.equals(activity.carpoolId)) {
            return;
        }
        // The loading flag is cleared only for a response that matches the shown carpool.
        activity.loadingCarpool = false;
        if (response == null || response.code != 0) {
            activity.refreshInfo(errMsg);
        } else {
            TopicInfoResponse resp = (TopicInfoResponse) response;
            // refreshInfo runs before notifyDataSetChanged so that the first floor is rebuilt from
            // the new carpool.
            activity.carpool = resp.topic.copy();
            // A page of floors that came first has shown the reply count; the copy starts at 0.
            if (activity.floors != null) {
                activity.carpool.setSeatCount(Integer.parseInt(activity.replyCount.getText().toString()));
            }
            ItemCache.putOrder(activity.carpool);
            activity.refreshInfo(null);
            activity.adapter.notifyDataSetChanged();
        }
    }
}
