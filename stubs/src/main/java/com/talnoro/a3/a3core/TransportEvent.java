/*
 * Stand-in for the host's transport event: a received message, an error text, or a change in the
 * flow of messages (Type), with the source and the id of the transport it came from.
 */
package com.talnoro.a3.a3core;

public class TransportEvent {

    public enum Type { MESSAGE, ERROR, NO_MORE_MESSAGES, MESSAGES_RESUMED }

    private final Object source;
    private final String transportID;
    private final Type type;
    private final A3Message message;
    private final String error;

    public TransportEvent(Object source, A3Message message, String transportID) {
        this(source, transportID, Type.MESSAGE, message, null, 0);
    }

    public TransportEvent(Object source, String error, String transportID) {
        this(source, transportID, Type.ERROR, null, error, 0);
    }

    /** code: a number that goes with the event (unused: -1). */
    public TransportEvent(Object source, String transportID, Type type, A3Message message, String error, int code) {
        this.source = source;
        this.transportID = transportID;
        this.type = type;
        this.message = message;
        this.error = error;
    }

    public Object getSource() {
        return source;
    }

    public String getTransportID() {
        return transportID;
    }

    public Type getType() {
        return type;
    }

    public A3Message getMessage() {
        return message;
    }

    public String getError() {
        return error;
    }
}
