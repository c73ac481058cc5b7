/*
 * Stand-in for the host's exception of an event monitor, naming the monitor.
 */
package com.talnoro.eventmonitor;

public class EventMonitorException extends Exception {

    private final String m_monitorId;

    public EventMonitorException(String monitorId, String message) {
        this(monitorId, message, null);
    }

    public EventMonitorException(String monitorId, String message, Throwable cause) {
        super(message, cause);
        m_monitorId = monitorId;
    }
}
