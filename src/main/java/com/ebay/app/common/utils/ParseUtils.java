package com.ebay.app.common.utils;

import android.text.TextUtils;

/**
 * Helper class to validate and parse different object types.
 */
public class ParseUtils {

    /**
     * Parses int from string. Returns default value for an empty string and -1 if it cannot be parsed.
     * @param value string to be parsed as int
     * @param defaultValue default value to return for an empty string
     */
    public static int parseIntOrDefault(String value, int defaultValue){
        // Null or empty input returns the default. Unparseable text returns -1, which cannot be
        // told apart from a parsed "-1".
        if (TextUtils.isEmpty(value)) return defaultValue;
        int parsedInt;
        try {
            parsedInt = Integer.parseInt(value);
        } catch (NumberFormatException e){
            // Accept float values, truncated to int
            try {
                // Truncates toward zero: "12.9" gives 12, "-3.7" gives -3, and "NaN" gives 0.
                parsedInt = (int)Float.parseFloat(value);
            } catch (NumberFormatException floatException){
                parsedInt = -1;
            }
        }
        return parsedInt;
    }

    public static String stripNonDigits(String s){
        // "a1b2" becomes "12". A null argument throws.
        return s.replaceAll("[^\\d]", "");
    }
}
