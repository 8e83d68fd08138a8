/*
 * Small null-safe string checks and a split on a literal separator.
 */
package com.raltezo.common.utils;

import java.util.regex.Pattern;

public final class StringUtil {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static String emptyToDefault(String value, String defaultValue) {
        return isNullOrEmpty(value) ? defaultValue : value;
    }

    public static String[] split(String text, String separator) {
        // Pattern.quote makes the separator literal, so "." splits on dots. String.split drops
        // trailing empty parts, so "a,,b," gives [a, , b], while "" gives a single empty string.
        return text.split(Pattern.quote(separator));
    }
}
