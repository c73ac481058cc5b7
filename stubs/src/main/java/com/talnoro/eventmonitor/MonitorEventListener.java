/*
 * Stand-in for the host's monitor listener: told of each recorded event and of status information.
 */
package com.talnoro.eventmonitor;

public interface MonitorEventListener {

    void eventReceived(EventController control, String monitorId, UnmaskedMonitorEvent event);

    void information(String monitorId, String details, int level, Throwable cause);
}
