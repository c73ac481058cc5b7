/*
 * Stand-in for the host's recording-proxy event source: the monitors registered for a condition,
 * and the recorded events that the proxy delivers (deliver), each handed to the event support.
 */
package com.talnoro.ghTester.recordingstudio.providers;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.a3utils.ExternalProxySource;
import com.talnoro.config.Config;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.EventControllers;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VIEMonitorEventSource {

    public enum Mode { RECORDING, ROUTING }

    private final Proxy.Condition condition;
    private final VIEEventSupport support;
    private final Map<String, MonitorEventListener> monitors = new ConcurrentHashMap<>();

    public VIEMonitorEventSource(ExternalProxySource source, Proxy.Condition condition, VIEEventSupport support,
            Mode mode, String securityToken) {
        this.condition = condition;
        this.support = support;
    }

    public Proxy.Condition getCondition() {
        return condition;
    }

    public void addMonitor(String id, Config config, MonitorEventListener listener, DirectionType direction,
            SecurityContext securityContext) throws EventMonitorException {
        if (monitors.putIfAbsent(id, listener) != null) {
            throw new EventMonitorException(id, "Monitor already added");
        }
    }

    public boolean removeMonitor(String id) {
        return monitors.remove(id) != null;
    }

    /** One event from the proxy, for the conversation correlationId. */
    public void deliver(String correlationId, Proxy.RecordedEvent event) throws Exception {
        List<UnmaskedMonitorEvent> events = support.createEvent("proxy", correlationId, List.of(), event);
        if (events != null) {
            for (Map.Entry<String, MonitorEventListener> monitor : monitors.entrySet()) {
                for (UnmaskedMonitorEvent e : events) {
                    monitor.getValue().eventReceived(EventControllers.NONE, monitor.getKey(), e);
                }
            }
        }
    }
}
