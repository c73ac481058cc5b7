/*
 * Stand-in for the host's external proxy source helpers.
 */
package com.talnoro.a3.a3utils;

public final class ExternalProxySources {

    private ExternalProxySources() {
    }

    /** A copy the caller may keep; sources hold no state of their own here, so the source itself. */
    public static ExternalProxySource copyOf(ExternalProxySource source) {
        return source;
    }
}
