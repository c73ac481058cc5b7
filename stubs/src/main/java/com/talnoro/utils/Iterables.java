/*
 * Stand-in for the host's iterable helpers.
 */
package com.talnoro.utils;

import java.util.Iterator;

public final class Iterables {

    private Iterables() {
    }

    /** The first element, or null when there is none. */
    public static <T> T getFirst(Iterable<T> iterable) {
        Iterator<T> it = iterable.iterator();
        return it.hasNext() ? it.next() : null;
    }
}
