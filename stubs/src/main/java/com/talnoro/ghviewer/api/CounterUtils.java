/*
 * Stand-in for the viewer's counter helpers.
 */
package com.talnoro.ghviewer.api;

public final class CounterUtils {

    private CounterUtils() {
    }

    /** Takes the attribute flag bits off each counter. */
    public static void removeAttribute(int attribute, ICounter[] counters) {
        for (ICounter c : counters) {
            c.removeAttribute(attribute);
        }
    }

    /** Adds the attribute flag bits to each counter. */
    public static void addAttribute(int attribute, ICounter[] counters) {
        for (ICounter c : counters) {
            c.addAttribute(attribute);
        }
    }
}
