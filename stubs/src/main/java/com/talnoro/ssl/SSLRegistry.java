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

    /** The X.509 trust managers of the client trust store registered for host and port, or null (014). */
    public javax.net.ssl.X509TrustManager[] getTrustManagers(String host, int port) {
        SslSettings settings = connections.get(host + ":" + port);
        javax.net.ssl.TrustManager[] managers = settings == null ? null : SslSettingsUtils.clientTrustManagers(settings);
        if (managers == null) {
            return null;
        }
        return java.util.Arrays.stream(managers).filter(m -> m instanceof javax.net.ssl.X509TrustManager)
                .toArray(javax.net.ssl.X509TrustManager[]::new);
    }

    public void registerConnection(String host, int port, SslSettings settings, String ownerId) {
        connections.put(host + ":" + port, settings);
        owners.put(host + ":" + port, ownerId);
    }
}
