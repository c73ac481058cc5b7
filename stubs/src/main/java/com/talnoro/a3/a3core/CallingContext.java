/*
 * Stand-in for the host's calling context: who runs the test step (security token) and in which
 * server execution.
 */
package com.talnoro.a3.a3core;

public class CallingContext {

    private final String m_securityToken;
    private final String m_serverExecutionId;

    public CallingContext() {
        this(null, null);
    }

    public CallingContext(String securityToken, String serverExecutionId) {
        m_securityToken = securityToken;
        m_serverExecutionId = serverExecutionId;
    }

    public String getSecurityToken() {
        return m_securityToken;
    }

    public String getServerExecutionId() {
        return m_serverExecutionId;
    }
}
