/*
 * Small text helpers for prices, badge counts, phone tails, percentages and string checks.
 */
package com.tq.shequ.util;

import android.content.Context;
import android.text.TextUtils;

import com.tq.shequ.R;

public class StringFormatter {
    /**
     * <b>格式化小数点</b>
     */
    public static String formatDecimal(double f) {
        // Uses the default locale, so the separator may be a comma; 3.456 gives "3.46".
        return String.format("%.2f", f);
    }

    /**
     * <b>格式化计数为徽章形式</b>
     */
    public static String formatBadgeCount(int count) {
        if(count > 99) {
            return "99+";
        }

        return String.valueOf(count);
    }

    /**
     * <b>格式化用户手机为尾号形式</b>
     */
    public static String formatPhoneTail(Context ctx, String userName) {
        String ret = userName;
        if (!TextUtils.isEmpty(userName) && userName.length() == 11) {
            // Only an 11-character name becomes its last four characters inside format_user_phone;
            // anything else, including null, is returned unchanged.
            ret = String.format(ctx.getString(R.string.format_user_phone), userName.substring(userName.length() - 4));
        }

        return ret;
    }

    /**
     * <b>格式化百分比</b>
     */
    public static String formatPercent(double progress) {
        if (progress < 0 || progress > 1) {
            return "0%";
        }

        // Truncates rather than rounds: 0.999 gives "99%"; values outside 0 to 1 give "0%".
        return new StringBuilder(String.valueOf((int) (progress * 100))).append("%").toString();
    }

    public static boolean isValidLength(String phone) {
        // Checks length only, 7 to 13 characters.
        return !TextUtils.isEmpty(phone) && phone.length() >= 7 && phone.length() <= 13;
    }

    public static boolean isEqualOrBothEmpty(String s1, String s2) {
        return TextUtils.isEmpty(s1) ? TextUtils.isEmpty(s2) : s1.equals(s2);
    }

}
