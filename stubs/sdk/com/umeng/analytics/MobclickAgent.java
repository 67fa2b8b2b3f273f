/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent. Nothing is counted or sent: every call the app
 * makes is a no-op.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void openActivityDurationTrack(boolean enabled) {
    }

    public static void updateOnlineConfig(Context context) {
    }
}
