/*
 * Stand-in for the host's network helpers: a bind address given as text (null or blank: any).
 */
package com.talnoro.utils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

public final class NetUtils {

    private NetUtils() {
    }

    public static InetAddress toInetAddress(String address) throws UnknownHostException {
        return StringUtils.isBlankOrNull(address) ? null : InetAddress.getByName(address.trim());
    }

    public static InetSocketAddress toSocketAddress(String address, int port) {
        return StringUtils.isBlankOrNull(address) ? new InetSocketAddress(port) : new InetSocketAddress(address.trim(), port);
    }
}
