/*
 * Stand-in for the host's wait factory.
 */
package com.talnoro.utils;

public final class Waits {

    private Waits() {
    }

    /** A wait that ends millis from now. */
    public static Wait fromNowFor(long millis) {
        return Wait.forMillis(millis);
    }
}
