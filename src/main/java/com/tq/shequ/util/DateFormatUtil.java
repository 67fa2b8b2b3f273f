/*
 * Converts between epoch-millisecond timestamps and the app's text forms: fixed display patterns,
 * a compact yyyyMMddHHmmss form, a today/yesterday label for last-refresh times, and minutes since
 * midnight to and from HH:mm. The shared static formatters use the default time zone. Timestamps
 * of 0 or below format to null.
 */
package com.tq.shequ.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.tq.shequ.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtil {
    
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static final SimpleDateFormat SHORT_DATE_TIME_FORMAT = new SimpleDateFormat("MM-dd HH:mm");
    private static final SimpleDateFormat COMPACT_DATE_TIME_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Returns null for ts of 0 or below, so callers must handle a missing date; the 0 that
     * parseCompactDateTime returns on failure formats to null here.
     */
    public static String formatDate(long ts) {
        String value = null;
        if(ts > 0) {
            Date date = new Date(ts);
            value = DATE_FORMAT.format(date);
        }
        
        return value;
    }
    
    public static String formatDateTime(long ts) {
        String value = null;
        if(ts > 0) {
            Date date = new Date(ts);
            value = DATE_TIME_FORMAT.format(date);
        }
        
        return value;
    }

    public static String formatShortDateTime(long ts) {
        String value = null;
        if(ts > 0) {
            Date date = new Date(ts);
            value = SHORT_DATE_TIME_FORMAT.format(date);
        }

        return value;
    }

    public static String formatCompactDateTime(long ts) {
        String value = null;
        if(ts > 0) {
            Date date = new Date(ts);
            value = COMPACT_DATE_TIME_FORMAT.format(date);
        }

        return value;
    }

    /**
     * Returns 0 on a ParseException, which the format methods above treat as no date; the stack
     * trace is printed and the caller sees no exception.
     */
    public static long parseCompactDateTime(String compactDateTime) {
        long ts = 0;
        try {
            Date date = COMPACT_DATE_TIME_FORMAT.parse(compactDateTime);
            ts = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return ts;
    }

    /**
     * Truncates now to local midnight, then picks a label: a ts within today's 24 hours gets the
     * today string with time only, one in the 24 hours before gets yesterday, and anything else,
     * including times after today, gets date and time through format_last_refresh2.
     */
    public static String formatLastRefresh(Context ctx, long ts) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        long todayStart = today.getTimeInMillis();
        String ret = null;
        if(ts >= todayStart && ts < todayStart + DateUtils.DAY_IN_MILLIS) {
            ret = String.format(ctx.getString(R.string.format_last_refresh1), ctx.getString(R.string.today),
                    DateUtils.formatDateTime(ctx, ts, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_TIME));
        } else if(ts >= todayStart - DateUtils.DAY_IN_MILLIS && ts < todayStart){
            ret = String.format(ctx.getString(R.string.format_last_refresh1), ctx.getString(R.string.yesterday),
                    DateUtils.formatDateTime(ctx, ts, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_TIME));
        } else {
            ret = String.format(ctx.getString(R.string.format_last_refresh2),
                    DateUtils.formatDateTime(ctx, ts,
                            DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        }

        return ret;
    }

    /**
     * Parses H:mm into minutes since midnight, e.g. "08:30" gives 8 * 60 + 30 = 510; text without
     * a colon or with non-numeric parts throws.
     */
    public static int parseHourMinute(String hourMinute) {
        String[] parts = hourMinute.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /**
     * Inverse of parseHourMinute: 510 gives h 8 and minute 30, padded to "08:30". Hours are not
     * wrapped at 24, so 1500 gives "25:00".
     */
    public static String formatMinutes(int m) {
        int h = m / 60;
        int minute = m % 60;

        StringBuilder sb = new StringBuilder();
        if (h < 10) {
            sb.append("0");
        }

        sb.append(h).append(":");

        if (minute < 10) {
            sb.append("0");
        }

        sb.append(minute);

        return sb.toString();
    }
}
