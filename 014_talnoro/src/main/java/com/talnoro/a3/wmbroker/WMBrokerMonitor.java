package com.talnoro.a3.wmbroker;

import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.eventmonitor.EventControllers;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;

/**
 * A very simple monitor attached to a WMBroker transport which forwards each
 * received message to a monitor event listener.
 */
public class WMBrokerMonitor implements TransportListener {
    private final String monitorId;
    private final MonitorEventListener eventListener;

    public WMBrokerMonitor(String id, MonitorEventListener listener) {
        this.monitorId  = id;
        this.eventListener  = listener;
    }
    
    /**
     * Holds no resources, so there is nothing to release.
     */
    public void destroy() {
    }

    @Override
    public void onMessage(TransportEvent event) {
        // Every message is forwarded without filtering or masking.
        UnmaskedMonitorEvent monitorEvent = WMBrokerMonitorEvent.create(event.getMessage());
        this.eventListener.eventReceived(EventControllers.NONE, monitorId, monitorEvent);
    }
}
