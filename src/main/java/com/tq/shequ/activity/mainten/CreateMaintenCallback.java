/*
 * Handles the reply to submitting a new order from CreateMaintenActivity. On success it may merge
 * the submitted house into the session's house list, then opens MaintenInfoActivity for the
 * returned order number and closes the form. On failure it toasts the error, clears submitting and
 * hides loading, but only when the activity's startTime still equals the time given to this
 * callback, so a reply to an older submission leaves a newer one alone.
 */
package com.tq.shequ.activity.mainten;

import com.tq.shequ.UserSession;
import com.tq.shequ.api.AddMaintenOrderResponse;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.model.FormFields;

import java.util.ArrayList;

class CreateMaintenCallback implements ResponseCallback {

    final CreateMaintenActivity activity;
    private final boolean byMyself;
    private final String oldUserId;
    private final FormFields house;
    private final long time;

    /**
     * time must be the value of activity.startTime when the request was sent, since the failure
     * branch matches on it.
     */
    CreateMaintenCallback(CreateMaintenActivity activity, boolean byMyself, String oldUserId,
            FormFields house, long time) {
        this.activity = activity;
        this.byMyself = byMyself;
        this.oldUserId = oldUserId;
        this.house = house;
        this.time = time;
    }

    @Override
    public void onResult(BasicResponse response, String errorMsg) {
        if (!activity.isFinishing()) {
            if (response != null && response.code == 0) {
                AddMaintenOrderResponse result = (AddMaintenOrderResponse) response;
                boolean existHouse = false;
                // Runs only with byMyself and when the user who submitted is still logged in.
                // A house with the same value gets the new label; otherwise the house is inserted
                // first.
                if (byMyself && UserSession.isCurrentUserId(oldUserId)) {
                    ArrayList houses = UserSession.getHouseList();
                    final int size = houses.size();
                    for (int i = 0; i < size; i++) {
                        if (house.getValue().equals(((FormFields) houses.get(i)).getValue())) {
                            ((FormFields) houses.get(i)).setLabel(house.getLabel());
                            existHouse = true;
                            break;
                        }
                    }
                    if (!existHouse) {
                        houses.add(0, house);
                    }
                    UserSession.setHouseList(houses);
                }
                // On success submitting and the loading view are not reset, because the form is
                // finished right after the detail screen is started.
                MaintenInfoActivity.start(activity, result.maintenOrder.getOrderNo());
                activity.finish();
            } else {
                if (time == activity.startTime) {
                    activity.showToastText(errorMsg);
                    activity.submitting = false;
                    activity.hideLoading();
                }
            }
        }
    }
}
