/*
 * Treats a ts of 0 or below, or more than ten minutes from now in either direction, as expired.
 */
package com.tq.shequ.util;

import android.text.format.DateUtils;

public class TimeoutChecker {

    public static boolean isTimeExpired(long ts) {
        return ts <= 0
                || Math.abs(System.currentTimeMillis() - ts) > DateUtils.MINUTE_IN_MILLIS * 10;
    }
}
