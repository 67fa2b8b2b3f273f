/*
 * Clears the shequ_change_garden preference once the server accepts a garden update, provided the
 * session id and garden captured when it was sent are still current; otherwise the flag stays set
 * and ServerSyncHelper.syncGardenChange sends again on a later start or resume.
 */
package com.tq.shequ.util;

import com.tq.shequ.ShequApplication;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;

class GardenChangeCallback implements ResponseCallback {
    private final String sid;
    private final String garden;

    GardenChangeCallback(String sid, String garden) {
        this.sid = sid;
        this.garden = garden;
    }

    @Override
    public void onResult(BasicResponse response, String error) {
        if (!UserSession.isCurrentSid(sid)) {
            return;
        }

        ShequApplication ctx = ShequApplication.getInstance();
        if (!garden.equals(ctx.getGardenId())) {
            return;
        }

        if (response == null || response.code != 0) {
            return;
        }

        ctx.getPrefs().edit().putBoolean("shequ_change_garden", false).commit();
    }
}
