/*
 * Stand-in for the host's event source over the external proxy: monitors added on it receive the
 * events that the proxy records (RECORDING) or intercepts (ROUTING) under the condition given,
 * each turned into monitor events by the protocol's support. No proxy runs here: monitors are
 * kept (one per id), and the events come from whoever plays the proxy, through record(...): a TCP
 * event to each recording source whose condition the event's destination meets; a JMS event,
 * with its connection's properties and the controller that holds it, to each source (recording or
 * routing) whose condition the properties meet.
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
import com.talnoro.utils.PairValue;
import com.zaldarex.vie.comms.proxy.Proxy;

import com.talnoro.eventmonitor.EventControllers;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;

import java.net.MalformedURLException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Map;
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

    /** The sources that have monitors, which the proxy's events go to. */
    private static final Set<VIEMonitorEventSource> s_open = ConcurrentHashMap.newKeySet();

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
        s_open.add(this);
    }

    public void addMonitor(String monitorId, MonitorEventListener listener, CallingContext context) {
        m_monitors.put(monitorId, listener);
        s_open.add(this);
    }

    @Override
    public boolean removeMonitor(String monitorId) {
        boolean removed = m_monitors.remove(monitorId) != null;
        if (m_monitors.isEmpty()) {
            s_open.remove(this);
        }
        return removed;
    }

    /**
     * The proxy recorded event on the conversation correlationId: each recording source whose
     * condition the event meets turns it into monitor events (its support) for its monitors.
     * Answers how many sources took it.
     */
    public static int record(String correlationId, Proxy.RecordedEvent event) throws Exception {
        int n = 0;
        for (VIEMonitorEventSource source : s_open) {
            if (source.m_mode == Mode.RECORDING && source.m_support.getProxyType() == event.getType() && meets(source.m_condition, event)) {
                List<UnmaskedMonitorEvent> events = source.m_support.createEvent("proxy", correlationId,
                        Collections.emptyList(), event);
                for (Map.Entry<String, MonitorEventListener> m : source.m_monitors.entrySet()) {
                    for (UnmaskedMonitorEvent e : events == null ? Collections.<UnmaskedMonitorEvent>emptyList() : events) {
                        m.getValue().eventReceived(EventControllers.NONE, m.getKey(), e);
                    }
                }
                n++;
            }
        }
        return n;
    }

    /** HOST and PORT test the TCP event's destination; other conditions are not met. */
    private static boolean meets(Proxy.Condition c, Proxy.RecordedEvent event) {
        Proxy.Address to = event.getTcpRecordedEvent().getDestinationAddress();
        switch (c.getType()) {
        case AND:
            return meets(c.getFirstCondition(), event) && meets(c.getSecondCondition(), event);
        case OR:
            return meets(c.getFirstCondition(), event) || meets(c.getSecondCondition(), event);
        case HOST:
            return c.getStringCondition().equalsIgnoreCase(to.getHost());
        case PORT:
            return c.getIntCondition() == to.getPort();
        default:
            return false;
        }
    }

    /**
     * The proxy saw event (a JMS call) on a connection with these properties: each source whose
     * condition the properties meet turns it into monitor events (its support), and each of its
     * monitors gets them with the controller that holds the event (ROUTING: the monitor that
     * acquires it releases it, or puts a reply in its place). Answers how many monitor events were
     * handed out.
     */
    public static int record(String sourceName, String correlationId, List<PairValue<String, String>> properties,
            Proxy.RecordedEvent event, EventController control) throws Exception {
        int count = 0;
        for (VIEMonitorEventSource source : s_open) {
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
