/*
 * Stand-in for the host's checked exception.
 */
package com.talnoro.utils.throwable;

public class GHException extends Exception {

    public GHException(String message) {
        super(message);
    }

    public GHException(String message, Throwable cause) {
        super(message, cause);
    }

    public GHException(Throwable cause) {
        super(cause);
    }

    /** A summary and its detail (014): the message reads "summary: detail". */
    public GHException(String summary, String detail) {
        super(summary + ": " + detail);
    }
}
