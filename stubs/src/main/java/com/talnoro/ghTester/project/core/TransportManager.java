/*
 * Stand-in for the host's transport manager of a project's environment: what its transports
 * authenticate with.
 */
package com.talnoro.ghTester.project.core;

import com.talnoro.identity.AuthenticationManager;

public class TransportManager {

    public AuthenticationManager getAuthenticationManager() {
        return AuthenticationManager.getInstance();
    }

    private final java.util.Map<String, com.talnoro.a3.a3core.Transport> m_transports = new java.util.concurrent.ConcurrentHashMap<>();

    /** The transport made for a physical resource, or null. */
    public com.talnoro.a3.a3core.Transport getTransport(String physicalId) {
        return physicalId == null ? null : m_transports.get(physicalId);
    }

    public void addTransport(String physicalId, com.talnoro.a3.a3core.Transport transport) {
        m_transports.put(physicalId, transport);
    }
}
