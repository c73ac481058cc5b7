/*
 * Stand-in for the host's event source over the external proxy: monitors added on it receive the
 * events that the proxy records (RECORDING) or intercepts (ROUTING) under the condition given,
 * each turned into monitor events by the protocol's support. No proxy runs here: monitors are
 * kept (one per id), and the proxy's part is record(...), which a run calls with the events it
 * makes.
 */
package com.talnoro.ghTester.recordingstudio.providers;

import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.Port;
import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.a3utils.ExternalProxySource;
import com.talnoro.config.Config;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.EventController;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.utils.PairValue;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class VIEMonitorEventSource implements MonitorableEventSource {

    /** The port a stub routed through the proxy asks to be exposed on (any free one). */
    public static final Port EXPOSE_DOCKER_PORT = Port.valueOf(Port.IpProtocol.TCP, "0");

    public enum Mode {
        RECORDING, ROUTING
    }

    private final Proxy.Condition m_condition;
    private final VIEEventSupport m_support;
    private final Mode m_mode;
    private final Map<String, MonitorEventListener> m_monitors = new ConcurrentHashMap<>();

    public VIEMonitorEventSource(ExternalProxySource source, Proxy.Condition condition, VIEEventSupport support, Mode mode,
            String securityToken) throws MalformedURLException {
        this(source, condition, support, mode, securityToken, null);
    }

    public VIEMonitorEventSource(ExternalProxySource source, Proxy.Condition condition, VIEEventSupport support, Mode mode,
            String securityToken, String serverExecutionId) throws MalformedURLException {
        m_condition = condition;
        m_support = support;
        m_mode = mode;
    }

    @Override
    public String getMonitorSourceType() {
        return m_support.getProxyType().name();
    }

    @Override
    public void addMonitor(String monitorId, Config monitorConfig, MonitorEventListener listener, DirectionType knownDirectionType,
            SecurityContext securityContext) throws EventMonitorException {
        if (m_monitors.putIfAbsent(monitorId, listener) != null) {
            throw new EventMonitorException(monitorId, "Monitor already added");
        }
        OPEN.add(this);
    }

    public void addMonitor(String monitorId, MonitorEventListener listener, CallingContext context) {
        m_monitors.put(monitorId, listener);
        OPEN.add(this);
    }

    @Override
    public boolean removeMonitor(String monitorId) {
        boolean removed = m_monitors.remove(monitorId) != null;
        if (m_monitors.isEmpty()) {
            OPEN.remove(this);
        }
        return removed;
    }

    /** The sources that have monitors: where the proxy's events go. */
    private static final Set<VIEMonitorEventSource> OPEN = ConcurrentHashMap.newKeySet();

    /**
     * The proxy's part: an event it saw on a connection with these properties goes to every source
     * with monitors whose condition the properties meet; the source's support turns it into monitor
     * events and each monitor gets them with the controller that holds the event (ROUTING: the
     * monitor that acquires it releases it, or puts a reply in its place). Answers how many monitor
     * events were handed out.
     */
    public static int record(String sourceName, String correlationId, List<PairValue<String, String>> properties,
            Proxy.RecordedEvent event, EventController control) throws Exception {
        int count = 0;
        for (VIEMonitorEventSource source : OPEN) {
            if (!matches(source.m_condition, properties)) {
                continue;
            }
            for (UnmaskedMonitorEvent monitorEvent : source.m_support.createEvent(sourceName, correlationId, properties, event)) {
                for (Map.Entry<String, MonitorEventListener> monitor : source.m_monitors.entrySet()) {
                    monitor.getValue().eventReceived(control, monitor.getKey(), monitorEvent);
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * AND and OR join two conditions; any other is met by a property (CONNECTION_PROPERTY: the one
     * named; else the one named as the type, HOST or PORT) whose whole value matches the pattern.
     */
    private static boolean matches(Proxy.Condition condition, List<PairValue<String, String>> properties) {
        switch (condition.getType()) {
        case AND:
            return matches(condition.getFirstCondition(), properties) && matches(condition.getSecondCondition(), properties);
        case OR:
            return matches(condition.getFirstCondition(), properties) || matches(condition.getSecondCondition(), properties);
        default:
            String name = condition.getType() == Proxy.Condition.Type.CONNECTION_PROPERTY ? condition.getPropertyName() : condition.getType().name();
            String pattern = condition.hasStringCondition() ? condition.getStringCondition() : String.valueOf(condition.getIntCondition());
            for (PairValue<String, String> property : properties) {
                if (property.getFirst().equals(name) && property.getSecond() != null && property.getSecond().matches(pattern)) {
                    return true;
                }
            }
            return false;
        }
    }
}
