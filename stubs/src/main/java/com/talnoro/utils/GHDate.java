/*
 * Stand-in for the host's date-time value: a java.util.Date shown as ISO-8601 text.
 */
package com.talnoro.utils;

import java.util.Date;

public final class GHDate extends Date {

    private GHDate(long millis) {
        super(millis);
    }

    public static GHDate createDateTime() {
        return new GHDate(System.currentTimeMillis());
    }

    public static GHDate createDateTime(Date date) {
        return createDateTime(date.getTime());
    }

    public static GHDate createDateTime(long millis) {
        return new GHDate(millis);
    }

    @Override
    public String toString() {
        return toInstant().toString();
    }
}
