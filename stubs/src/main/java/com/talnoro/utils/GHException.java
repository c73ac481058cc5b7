/*
 * Stand-in for the host's older checked exception (com.talnoro.utils), still imported by a few files.
 * It is a com.talnoro.utils.throwable.GHException, so methods declared with the newer exception
 * may throw it.
 */
package com.talnoro.utils;

public class GHException extends com.talnoro.utils.throwable.GHException {

    public GHException(String message) {
        super(message);
    }

    public GHException(String message, Throwable cause) {
        super(message, cause);
    }

    public GHException(Throwable cause) {
        super(cause);
    }
}
