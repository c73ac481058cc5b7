/*
 * Stand-in for the host's recorded event: a message with a description, the time it was received,
 * the value that correlates it and its direction; or an error.
 */
package com.talnoro.eventmonitor;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.MessageField;

public class DefaultUnmaskedMonitorEvent implements UnmaskedMonitorEvent {

    private final A3Message m_message;
    private final String m_description;
    private final long m_timestamp;
    private final String m_correlation;
    private final DirectionType m_direction;

    public DefaultUnmaskedMonitorEvent(A3Message message, String description, long timestamp, String correlation, DirectionType direction) {
        m_message = message;
        m_description = description;
        m_timestamp = timestamp;
        m_correlation = correlation;
        m_direction = direction;
    }

    /** An error event. */
    public DefaultUnmaskedMonitorEvent(String error) {
        this(null, error, System.currentTimeMillis(), null, DirectionType.UNKNOWN);
    }

    /** The time in the header's "rcvdTimestamp" field, or now where there is none. */
    public static long getRecvTimestamp(A3Message message) {
        MessageField field = message.getHeader() == null ? null : message.getHeader().getChild("rcvdTimestamp");
        if (field != null && field.getValue() instanceof java.util.Date) {
            return ((java.util.Date) field.getValue()).getTime();
        }
        return System.currentTimeMillis();
    }

    @Override
    public A3Message getUnmaskedMessage() {
        return m_message;
    }
}
