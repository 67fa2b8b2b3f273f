/*
 * Applies the detail of one floor to CarpoolFloorInfoActivity2. A response is ignored once the
 * activity is finishing or when its floorId no longer matches the activity's, so only the floor
 * still on screen is bound.
 */
package com.tq.shequ.activity.carpool;

import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.CarpoolFloorInfoResponse;
import com.tq.shequ.api.ResponseCallback;

class FloorDetailCallback implements ResponseCallback {
    final CarpoolFloorInfoActivity2 activity;
    private final String floorId;

    FloorDetailCallback(CarpoolFloorInfoActivity2 activity, String floorId) {
        this.activity = activity;
        this.floorId = floorId;
    }


    @Override
    public void onResult(BasicResponse response, String message) {
        if (activity.isFinishing()) {
            return;
        }
        if (!floorId.equals(activity.floorId)) {
            return;
        }
        activity.loadingFloor = false;
        if (response == null || response.code != 0) {
            // On failure the message is passed to bindFloor in place of null.
            activity.bindFloor(message);
        } else {
            CarpoolFloorInfoResponse floorInfoResponse = (CarpoolFloorInfoResponse) response;
            activity.floor = floorInfoResponse.floor;
            // creator is set before notifyDataSetChanged, so reply rows written by the creator are
            // redrawn with the poster label.
            activity.creator = floorInfoResponse.host;
            activity.bindFloor(null);
            activity.adapter.notifyDataSetChanged();
        }
    }
}
