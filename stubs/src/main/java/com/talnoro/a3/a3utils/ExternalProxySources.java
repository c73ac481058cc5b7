/*
 * Stand-in for the host's external proxy source helpers.
 */
package com.talnoro.a3.a3utils;

public final class ExternalProxySources {

    private ExternalProxySources() {
    }

    /** A copy that does not change with source, or null. */
    public static ExternalProxySource copyOf(ExternalProxySource source) {
        if (source == null) {
            return null;
        }
        final String host = source.getHost();
        final int port = source.getPort();
        return new ExternalProxySource() {
            public String getHost() {
                return host;
            }

            public int getPort() {
                return port;
            }
        };
    }
}
