/*
 * Stand-in for the host's SSL registry: the SSL settings that connections to a host and port use,
 * and the transport that registered them.
 */
package com.talnoro.ssl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SSLRegistry {

    public static final SSLRegistry INSTANCE = new SSLRegistry();

    private final Map<String, SslSettings> connections = new ConcurrentHashMap<>();
    private final Map<String, String> owners = new ConcurrentHashMap<>();

    private SSLRegistry() {
    }

    public void registerConnection(String host, int port, SslSettings settings, String ownerId) {
        connections.put(host + ":" + port, settings);
        owners.put(host + ":" + port, ownerId);
    }
}
