/*
 * Stand-in for the host's value comparison of matchers: trimmed, ignoring case; null only matches
 * null.
 */
package com.talnoro.ghTester.applicationmodel.compare;

public final class MatcherUtils {

    private MatcherUtils() {
    }

    public static boolean matches(String observed, String existing) {
        return observed == null ? existing == null : existing != null && observed.trim().equalsIgnoreCase(existing.trim());
    }
}
