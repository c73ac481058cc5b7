/*
 * Stand-in for the host's older transport event: a received message or an error text, with its
 * source and the id of the transport it came from.
 */
package com.talnoro.a3.a3core;

public class TransportMessageEvent {

    private final Object m_source;
    private final A3Message m_message;
    private final String m_error;
    private final String m_transportID;

    public TransportMessageEvent(Object source, A3Message message, String transportID) {
        this(source, 0, message, null, 0, transportID, null);
    }

    /** An error. */
    public TransportMessageEvent(Object source, String error, String transportID) {
        this(source, 1, null, error, 2, transportID, null);
    }

    /** type: 0 a message, 1 an error; level and details go with an error (unused here). */
    public TransportMessageEvent(Object source, int type, A3Message message, String error, int level, String transportID,
            Object details) {
        m_source = source;
        m_message = message;
        m_error = type == 0 ? null : error;
        m_transportID = transportID;
    }

    public Object getSource() {
        return m_source;
    }

    public A3Message getMessage() {
        return m_message;
    }

    /** The error text; null for a message. */
    public String getError() {
        return m_error;
    }

    public String getTransportID() {
        return m_transportID;
    }
}
