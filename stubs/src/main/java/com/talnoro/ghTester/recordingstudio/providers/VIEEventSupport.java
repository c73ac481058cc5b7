/*
 * Stand-in for the host's per-protocol support of the external proxy: turns a recorded proxy event
 * into monitor events.
 */
package com.talnoro.ghTester.recordingstudio.providers;

import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.utils.PairValue;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.util.List;

public interface VIEEventSupport {

    boolean isEagerRecordingSupported();

    List<UnmaskedMonitorEvent> createEvent(String source, String correlationId, List<PairValue<String, String>> properties,
            Proxy.RecordedEvent event) throws Exception;

    Proxy.ProxyType getProxyType();
}
