/*
 * Stand-in for the host viewer's date format factory (passed to browser branches).
 */
package com.talnoro.ghviewer.api;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public interface IDateFormatFactory {

    /** A format of the pattern (SimpleDateFormat). */
    default DateFormat getFormatter(String pattern) {
        return new SimpleDateFormat(pattern);
    }
}
