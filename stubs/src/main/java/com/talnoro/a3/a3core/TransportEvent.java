/*
 * Stand-in for the host's transport event: a received message, an error or information text, or
 * a change in the flow of messages (Type), with the source and the id of the transport it came
 * from.
 */
package com.talnoro.a3.a3core;

public class TransportEvent {

    public enum Type {
        MESSAGE, ERROR, INFORMATION, NO_MORE_MESSAGES, MESSAGES_RESUMED
    }

    private final Object m_source;
    private final String m_transportID;
    private final Type m_type;
    private final A3Message m_message;
    private final String m_text;

    /** level: the information level, or a number that goes with the event (unused: -1). */
    public TransportEvent(Object source, String transportID, Type type, A3Message message, String text, int level) {
        m_source = source;
        m_transportID = transportID;
        m_type = type;
        m_message = message;
        m_text = text;
    }

    public TransportEvent(Object source, A3Message message, String transportID) {
        this(source, transportID, Type.MESSAGE, message, null, 0);
    }

    /** An error. */
    public TransportEvent(Object source, String error, String transportID) {
        this(source, transportID, Type.ERROR, null, error, 0);
    }

    /** Information at a level. */
    public TransportEvent(Object source, String details, int level, String transportID) {
        this(source, transportID, Type.INFORMATION, null, details, level);
    }

    public Object getSource() {
        return m_source;
    }

    public String getTransportID() {
        return m_transportID;
    }

    public Type getType() {
        return m_type;
    }

    public A3Message getMessage() {
        return m_message;
    }

    /** The error text; null unless this is an error. */
    public String getError() {
        return m_type == Type.ERROR ? m_text : null;
    }
}
