/*
 * Holds a resolved host address and a port; the host name is resolved once in the constructor,
 * which throws UnknownHostException when the name cannot be resolved.
 */
package com.talnoro.wm.wmis.ccov;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class AgentControl {
    private final InetAddress m_host;
    private final Integer m_port;

    public AgentControl(String host, Integer port) throws UnknownHostException {
        m_host = InetAddress.getByName(host);
        m_port = port;
    }

    public void resetStatisics() {
    }
    public void writeCurrentStatsToDataFile(File dataFile) {
    }

}
