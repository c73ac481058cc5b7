/*
 * Stand-in for the host's string helpers.
 */
package com.talnoro.utils;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isBlankOrNull(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isEmptyOrNull(String text) {
        return text == null || text.isEmpty();
    }
}
