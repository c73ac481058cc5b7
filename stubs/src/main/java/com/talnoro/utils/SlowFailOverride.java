/*
 * Stand-in for the host's slow-fail override of a test run: "true", "false" or "none" (use the
 * project's own setting).
 */
package com.talnoro.utils;

public final class SlowFailOverride {

    private SlowFailOverride() {
    }

    public static String fromBoolean(Boolean slowFail) {
        return slowFail == null ? "none" : slowFail.toString();
    }
}
