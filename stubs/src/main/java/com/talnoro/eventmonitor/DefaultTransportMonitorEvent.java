/*
 * Stand-in for the host's older transport monitor event: the values it is made with.
 */
package com.talnoro.eventmonitor;

import com.talnoro.a3.a3core.A3Message;

public class DefaultTransportMonitorEvent implements TransportMonitorEvent {

    private final A3Message m_message;
    private final String m_description;
    private final long m_timestamp;
    private final String m_correlation;
    private final DirectionType m_direction;

    public DefaultTransportMonitorEvent(A3Message message, String description, long timestamp, String correlation,
            DirectionType direction) {
        m_message = message;
        m_description = description;
        m_timestamp = timestamp;
        m_correlation = correlation;
        m_direction = direction;
    }

    public A3Message getMessage() {
        return m_message;
    }

    public String getDescription() {
        return m_description;
    }

    public long getTimestamp() {
        return m_timestamp;
    }

    public String getCorrelationValue() {
        return m_correlation;
    }

    public DirectionType getDirection() {
        return m_direction;
    }
}
