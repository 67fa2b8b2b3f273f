/*
 * Response callback that ignores null or nonzero-code responses and otherwise stores the
 * response's garden as the application's current garden.
 */
package com.tq.shequ;

import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.GardenInfoResponse;
import com.tq.shequ.api.ResponseCallback;

/**
* Callback that updates the current garden from a successful response.
*/
class AppAdCallback implements ResponseCallback {

    final ShequApplication application;

    AppAdCallback(ShequApplication application) {
        this.application = application;
    }

    @Override
    public void onResult(BasicResponse response, String debugMessage) {
        if (response == null || response.code != 0) {
            return;
        }
        // A successful response of any type other than GardenInfoResponse throws
        // ClassCastException at this cast.
        GardenInfoResponse garden = (GardenInfoResponse) response;
        application.setCurrentGarden(garden.garden);
    }
}
