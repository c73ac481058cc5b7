/*
 * Stand-in for the host's date-time value held in message fields.
 */
package com.talnoro.utils;

import java.util.Date;

public class GHDate extends Date {

    private GHDate(long millis) {
        super(millis);
    }

    public static GHDate createDateTime(long millis) {
        return new GHDate(millis);
    }
}
