/*
 * Stand-in for the host's port that is chosen when the server starts (a default number, and the
 * environment variable that may name another).
 */
package com.talnoro.a3.a3core;

public class FuturePort extends Port {

    private final String m_environmentVariable;

    public FuturePort(IpProtocol protocol, int defaultPort, String environmentVariable) {
        super(protocol, Integer.toString(defaultPort));
        m_environmentVariable = environmentVariable;
    }

    public String getEnvironmentVariable() {
        return m_environmentVariable;
    }
}
