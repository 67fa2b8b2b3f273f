/*
 * Saves the start ad from a successful response (code 0) in the application's preferences under
 * "shequ_start_ad": a null ad removes that key, and a non-null ad is written only when its id or
 * url differs from the cached values given at construction.
 */
package com.tq.shequ;

import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.api.StartAdResponse;
import com.tq.shequ.util.StringFormatter;
import com.tq.utils.PrefsUtils;

/**
* Callback to save start ad to app preferences.
*/
class StartAdSaveCallback implements ResponseCallback {

    final ShequApplication application;
    /**
     * The id and url of the ad already stored, compared against the response so that an unchanged
     * ad is not written again.
     */
    private final String cachedId;
    private final String cachedUrl;

    StartAdSaveCallback(ShequApplication application, String cachedId,
            String cachedUrl) {
        this.application = application;
        this.cachedId = cachedId;
        this.cachedUrl = cachedUrl;
    }

    @Override
    public void onResult(BasicResponse response, String debugMessage) {
        if (response == null || response.code != 0) {
            return;
        }
        StartAdResponse startAd = (StartAdResponse) response;
        if (startAd.advertise == null) {
            // commit writes synchronously, so the removal is stored before this method returns.
            application.prefs.edit().remove("shequ_start_ad").commit();
        } else {
            // equals is called on the new ad's id, so a null id throws here; for example, ids "7"
            // and "7" with matching urls skip the write.
            if (!startAd.advertise.getId().equals(cachedId)
                    || !StringFormatter.isEqualOrBothEmpty(
                            startAd.advertise.getUrl(), cachedUrl)) {
                // New ad is not same as the cached one
                PrefsUtils.putObject(application.prefs,
                        "shequ_start_ad", startAd.advertise);
            }
        }
    }
}
