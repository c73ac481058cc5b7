/*
 * Stand-in for the host's date-time value: a point in time shown as ISO-8601 text.
 */
package com.talnoro.utils;

import java.time.Instant;

public final class GHDate {

    private final long millis;

    private GHDate(long millis) {
        this.millis = millis;
    }

    public static GHDate createDateTime(long millis) {
        return new GHDate(millis);
    }

    public long getTime() {
        return millis;
    }

    @Override
    public String toString() {
        return Instant.ofEpochMilli(millis).toString();
    }
}
