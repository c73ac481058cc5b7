/*
 * Stand-in for the host's ephemeral port range: a range of ports that stubs bind in, set by the
 * system properties zaldarex.ephemeral.port.min and .max; when set, a bind tries each port in turn.
 */
package com.talnoro.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class EphemeralPortRange {

    public interface BindFunction<T> {

        T bind(InetSocketAddress address) throws IOException;
    }

    private EphemeralPortRange() {
    }

    public static boolean isSet() {
        return Integer.getInteger("zaldarex.ephemeral.port.min") != null
                && Integer.getInteger("zaldarex.ephemeral.port.max") != null;
    }

    public static <T> T bindToPortInRange(InetAddress address, BindFunction<T> bind) throws IOException {
        IOException last = new IOException("No port in the ephemeral range");
        for (int port = Integer.getInteger("zaldarex.ephemeral.port.min"); port <= Integer
                .getInteger("zaldarex.ephemeral.port.max"); port++) {
            try {
                return bind.bind(new InetSocketAddress(address, port));
            } catch (IOException e) {
                last = e;
            }
        }
        throw last;
    }
}
