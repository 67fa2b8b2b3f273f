package com.tq.shequ.activity.mainten;

import com.tq.shequ.UserSession;
import com.tq.shequ.api.AddMaintenOrderResponse;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.model.FormFields;

import java.util.ArrayList;

/**
 * Handles the create-order reply, which is ignored once the activity is finishing.
 */
class CreateMaintenCallback implements ResponseCallback {

    final CreateMaintenActivity activity;
    private final boolean displayToast;
    private final String oldUserId;
    private final FormFields maintenInfo;
    private final long time;

    CreateMaintenCallback(CreateMaintenActivity activity, boolean displayToast, String oldUserId,
            FormFields maintenInfo, long time) {
        this.activity = activity;
        this.displayToast = displayToast;
        this.oldUserId = oldUserId;
        this.maintenInfo = maintenInfo;
        this.time = time;
    }

    @Override
    public void onResult(BasicResponse response, String errorMsg) {
        if (!activity.isFinishing()) {
            if (response != null && response.code == 0) {
                AddMaintenOrderResponse result = (AddMaintenOrderResponse) response;
                boolean existHouse = false;
                // Runs only with displayToast and when the user who submitted is still logged in.
                // A house with the same value gets the new label; otherwise the house is inserted
                // first.
                if (displayToast && UserSession.isCurrentUserId(oldUserId)) {
                    ArrayList houses = UserSession.getHouseList();
                    final int size = houses.size();
                    for (int i = 0; i < size; i++) {
                        if (maintenInfo.getValue().equals(((FormFields) houses.get(i)).getValue())) {
                            ((FormFields) houses.get(i)).setLabel(maintenInfo.getLabel());
                            existHouse = true;
                            break;
                        }
                    }
                    if (!existHouse) {
                        houses.add(0, maintenInfo);
                    }
                    UserSession.setHouseList(houses);
                }
                // On success the form closes and the new order's detail opens.
                MaintenInfoActivity.start(activity, result.maintenOrder.getOrderNo());
                activity.finish();
            } else {
                // Only the reply to the latest submission, matched by start time, shows its error
                // and re-enables submitting.
                if (time == activity.startTime) {
                    activity.showToastText(errorMsg);
                    activity.submitting = false;
                    activity.hideLoading();
                }
            }
        }
    }
}
