/*
 * Stand-in for the host's listener of a monitor: told of each recorded event and of information.
 */
package com.talnoro.eventmonitor;

public interface MonitorEventListener {

    void information(String monitorId, String details, int level, Throwable cause);

    void eventReceived(EventController control, String monitorId, UnmaskedMonitorEvent event);
}
