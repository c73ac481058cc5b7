/*
 * Stand-in for the host's transport event: a message that a transport received, for its listeners.
 */
package com.talnoro.a3.a3core;

public class TransportEvent {

    private final Object m_source;
    private final A3Message m_message;
    private final String m_transportID;

    public TransportEvent(Object source, A3Message message, String transportID) {
        m_source = source;
        m_message = message;
        m_transportID = transportID;
    }

    public Object getSource() {
        return m_source;
    }

    public A3Message getMessage() {
        return m_message;
    }

    public String getTransportID() {
        return m_transportID;
    }
}
