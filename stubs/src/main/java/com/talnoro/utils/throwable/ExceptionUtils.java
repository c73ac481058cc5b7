/*
 * Stand-in for the host's exception helpers.
 */
package com.talnoro.utils.throwable;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    /** The throwable with its stack trace, as text. */
    public static String throwableToString(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
