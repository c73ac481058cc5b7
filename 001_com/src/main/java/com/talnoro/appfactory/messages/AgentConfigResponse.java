package com.talnoro.appfactory.messages;

/**
 * The agent's configuration: its JMX port, or Constants.NO_JMX_PORT_PARAM_VALUE.
 */
public class AgentConfigResponse {

    private final int m_jmxPort;

    public AgentConfigResponse(int jmxPort) {
        m_jmxPort = jmxPort;
    }

    public int getJmxPort() {
        return m_jmxPort;
    }

}
