/*
 * Stand-in for the host's user-interface date and time format settings: the default locale's.
 */
package com.talnoro.utils.datetime;

import java.text.DateFormat;

public class UiDateTimeFormatterSettings {

    private static final UiDateTimeFormatterSettings INSTANCE = new UiDateTimeFormatterSettings();

    public static UiDateTimeFormatterSettings getInstance() {
        return INSTANCE;
    }

    /** A date and time format of the DateFormat style (SHORT, MEDIUM, LONG, FULL). */
    public DateFormat getJSEDateTimeFormat(int style) {
        return DateFormat.getDateTimeInstance(style, style);
    }
}
