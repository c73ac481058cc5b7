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

    /** As matches(String, String), with a field compared by its value. */
    public static boolean matches(String observed, Object existing) {
        Object value = existing instanceof com.talnoro.a3.a3core.MessageField ? ((com.talnoro.a3.a3core.MessageField) existing).getValue() : existing;
        return matches(observed, value == null ? null : String.valueOf(value));
    }

    /** As matches(String, Object), with the observed value as text (null stays null). */
    public static boolean matches(Object observed, Object existing) {
        return matches(observed == null ? null : String.valueOf(observed), existing);
    }
}
