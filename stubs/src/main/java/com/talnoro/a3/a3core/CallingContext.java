/*
 * Stand-in for the host's calling context: what a transport call runs in (its transport context,
 * or none), who runs the test step (security token) and in which server execution.
 */
package com.talnoro.a3.a3core;

public class CallingContext {

    private final TransportContext m_transportContext;
    private final String m_securityToken;
    private final String m_serverExecutionId;

    public CallingContext() {
        this(null, null, null);
    }

    public CallingContext(TransportContext transportContext) {
        this(transportContext, null, null);
    }

    public CallingContext(String securityToken, String serverExecutionId) {
        this(null, securityToken, serverExecutionId);
    }

    private CallingContext(TransportContext transportContext, String securityToken, String serverExecutionId) {
        m_transportContext = transportContext;
        m_securityToken = securityToken;
        m_serverExecutionId = serverExecutionId;
    }

    public TransportContext getTransportContext() {
        return m_transportContext;
    }

    public String getSecurityToken() {
        return m_securityToken;
    }

    public String getServerExecutionId() {
        return m_serverExecutionId;
    }
}
