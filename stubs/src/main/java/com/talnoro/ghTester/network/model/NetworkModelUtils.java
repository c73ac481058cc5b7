/*
 * Stand-in for the host's network model helpers.
 */
package com.talnoro.ghTester.network.model;

import java.net.URI;

public final class NetworkModelUtils {

    private NetworkModelUtils() {
    }

    /** The host of a URI ("tcp://h:61616" gives "h"), or null where it has none. */
    public static String getHostForURI(String uri) {
        try {
            return new URI(uri).getHost();
        } catch (Exception e) {
            return null;
        }
    }
}
