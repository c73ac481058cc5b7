/*
 * Stand-in for the host's monitor exception: a monitor (by id) could not start or stop.
 */
package com.talnoro.eventmonitor;

public class EventMonitorException extends Exception {

    private final String monitorId;

    public EventMonitorException(String monitorId, String message, Throwable cause) {
        super(message, cause);
        this.monitorId = monitorId;
    }

    public EventMonitorException(String monitorId, String message) {
        this(monitorId, message, null);
    }

    public EventMonitorException(String message) {
        this(null, message, null);
    }

    public String getMonitorId() {
        return monitorId;
    }
}
