/*
 * Stand-in for the host's fixed port that a setting (environment variable) named.
 */
package com.talnoro.a3.a3core;

public class NamedFixedPort extends Port {

    private final String m_name;

    public NamedFixedPort(IpProtocol protocol, int port, String name) {
        super(protocol, Integer.toString(port));
        m_name = name;
    }

    public String getName() {
        return m_name;
    }
}
