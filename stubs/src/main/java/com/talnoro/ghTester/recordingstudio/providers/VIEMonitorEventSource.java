/*
 * Stand-in for the host's event source over the external proxy: monitors added on it receive the
 * events that the proxy records (RECORDING) or intercepts (ROUTING) under the condition given,
 * each turned into monitor events by the protocol's support. No proxy runs here: monitors are
 * kept (one per id), and no event comes.
 */
package com.talnoro.ghTester.recordingstudio.providers;

import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.Port;
import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.a3utils.ExternalProxySource;
import com.talnoro.config.Config;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.net.MalformedURLException;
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
    }

    public void addMonitor(String monitorId, MonitorEventListener listener, CallingContext context) {
        m_monitors.put(monitorId, listener);
    }

    @Override
    public boolean removeMonitor(String monitorId) {
        return m_monitors.remove(monitorId) != null;
    }
}
