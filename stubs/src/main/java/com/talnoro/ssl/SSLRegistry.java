/*
 * Stand-in for the host's registry of client SSL connections: which SSL settings a connection to
 * host:port uses, so that the host's socket factory can find them.
 */
package com.talnoro.ssl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SSLRegistry {

    public static final SSLRegistry INSTANCE = new SSLRegistry();

    private final Map<String, SslSettings> connections = new ConcurrentHashMap<>();

    private SSLRegistry() {
    }

    public void registerConnection(String host, int port, SslSettings settings, String owner) {
        connections.put(host + ":" + port, settings);
    }

    /** The settings registered for host:port, or null. */
    public SslSettings getSettings(String host, int port) {
        return connections.get(host + ":" + port);
    }
}
