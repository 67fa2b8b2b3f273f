/*
 * Reports whether the whole text matches the regex; an invalid pattern or any other exception is
 * printed and gives false instead of being thrown.
 */
package com.tq.shequ.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexUtil {
    
    public static boolean matchesRegex(String text, String regex) {
        boolean result = false;
        try {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(text);
            if (matcher.matches()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
