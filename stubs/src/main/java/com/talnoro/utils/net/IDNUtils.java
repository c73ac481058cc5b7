/*
 * Stand-in for the host's internationalised host name helpers (java.net.IDN).
 */
package com.talnoro.utils.net;

import java.net.IDN;

public final class IDNUtils {

    private IDNUtils() {
    }

    public static String encodeHost(String host) {
        return host == null || host.isEmpty() ? host : IDN.toASCII(host, IDN.ALLOW_UNASSIGNED);
    }

    public static String decodeHost(String host) {
        return host == null || host.isEmpty() ? host : IDN.toUnicode(host, IDN.ALLOW_UNASSIGNED);
    }
}
