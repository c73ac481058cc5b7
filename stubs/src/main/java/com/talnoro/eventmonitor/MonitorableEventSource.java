/*
 * Stand-in for the host's monitorable event source: something that records (monitors) traffic.
 */
package com.talnoro.eventmonitor;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.config.Config;

public interface MonitorableEventSource {

    void addMonitor(String id, Config config, MonitorEventListener listener, DirectionType initialDirection,
            SecurityContext securityContext) throws EventMonitorException;

    boolean removeMonitor(String id) throws EventMonitorException;

    String getMonitorSourceType();
}
