/*
 * Saves a successful reply's house address list to UserSession for the requesting user and sets
 * house init to 4; once that value is 4, later replies are ignored.
 */
package com.tq.shequ.util;

import com.tq.shequ.UserSession;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.HouseAddrListResponse;
import com.tq.shequ.api.ResponseCallback;

class MaintenStatusCallback implements ResponseCallback {
    private final String userId;

    MaintenStatusCallback(String userId) {
        this.userId = userId;
    }

    @Override
    public void onResult(BasicResponse response, String error) {
        if (!UserSession.isCurrentUserId(userId)) {
            return;
        }

        if (response == null || response.code != 0) {
            return;
        }

        HouseAddrListResponse resp = (HouseAddrListResponse) response;
        if (UserSession.getHouseInit() == 4) {
            return;
        }

        UserSession.setHouseList(resp.houseAddrs);
        UserSession.setHouseInit(4);
    }
}
