/*
 * Stand-in for the host's plain monitor event: a message with a description, the time it was
 * received, the value that correlates it and its direction; or an error.
 */
package com.talnoro.eventmonitor;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.MessageField;

public class DefaultUnmaskedMonitorEvent implements UnmaskedMonitorEvent {

    private final A3Message message;
    private final String description;
    private final String error;
    private final long timestamp;
    private final String correlation;
    private final DirectionType direction;

    public DefaultUnmaskedMonitorEvent(String error) {
        this(null, null, error, System.currentTimeMillis(), null, null);
    }

    public DefaultUnmaskedMonitorEvent(A3Message message, String description, long timestamp, String correlation,
            DirectionType direction) {
        this(message, description, null, timestamp, correlation, direction);
    }

    private DefaultUnmaskedMonitorEvent(A3Message message, String description, String error, long timestamp,
            String correlation, DirectionType direction) {
        this.message = message;
        this.description = description;
        this.error = error;
        this.timestamp = timestamp;
        this.correlation = correlation;
        this.direction = direction;
    }

    /** The header's rcvdTimestamp, or now where there is none. */
    public static long getRecvTimestamp(A3Message message) {
        MessageField field = message.getHeader() == null ? null : message.getHeader().get("rcvdTimestamp");
        return field != null && field.getValue() instanceof java.util.Date ? ((java.util.Date) field.getValue()).getTime()
                : System.currentTimeMillis();
    }

    public A3Message getMessage() {
        return message;
    }

    public A3Message getUnmaskedMessage() {
        return message;
    }

    public String getDescription() {
        return description;
    }

    public String getError() {
        return error;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public DirectionType getDirection() {
        return direction;
    }

    public String getCorrelationValue() {
        return correlation;
    }
}
