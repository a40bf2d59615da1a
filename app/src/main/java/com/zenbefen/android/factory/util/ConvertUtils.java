/*
 * Parses trimmed text as a float, returning 0 for null or unreadable input.
 */
package com.zenbefen.android.factory.util;

public class ConvertUtils {

    public static float toFloat(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
