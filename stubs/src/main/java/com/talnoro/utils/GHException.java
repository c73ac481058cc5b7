/*
 * Stand-in for the host's older checked exception (com.talnoro.utils), still imported by a few files.
 */
package com.talnoro.utils;

public class GHException extends Exception {

    public GHException(String message) {
        super(message);
    }
}
