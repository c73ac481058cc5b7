/*
 * Stand-in for the host's source of recorded events (a transport or a proxy), on which monitors
 * are added and removed by id.
 */
package com.talnoro.eventmonitor;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.config.Config;

public interface MonitorableEventSource {

    /** The id of the transport the events come from, or null for a source that is no transport. */
    default String getTransportID() {
        return null;
    }

    String getMonitorSourceType();

    void addMonitor(String monitorId, Config monitorConfig, MonitorEventListener listener, DirectionType knownDirectionType,
            SecurityContext securityContext) throws EventMonitorException;

    boolean removeMonitor(String monitorId) throws EventMonitorException;

    /** The monitor settings the source keeps, or null where it keeps none. */
    default Config saveMonitorState() {
        return null;
    }
}
