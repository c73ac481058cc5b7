/*
 * Stand-in for the host's per-protocol support of the external (recording) proxy: turns the
 * proxy's recorded events into monitor events, for one kind of proxy traffic.
 */
package com.talnoro.ghTester.recordingstudio.providers;

import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.utils.PairValue;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.util.List;

public interface VIEEventSupport {

    /** Whether events may be recorded before a monitor asks for them (false unless a support says so). */
    default boolean isEagerRecordingSupported() {
        return false;
    }

    List<UnmaskedMonitorEvent> createEvent(String sourceName, String correlationId,
            List<PairValue<String, String>> properties, Proxy.RecordedEvent event) throws Exception;

    Proxy.ProxyType getProxyType();
}
