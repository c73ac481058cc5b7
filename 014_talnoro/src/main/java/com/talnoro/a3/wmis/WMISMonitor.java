/*
 * Turns transport events into monitor events and hands each one to a single listener under the
 * monitor id given at construction. An event without a message becomes an error event, and one
 * with a message is converted by WMISMonitorEvent.create.
 */
package com.talnoro.a3.wmis;

import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.eventmonitor.DefaultUnmaskedMonitorEvent;
import com.talnoro.eventmonitor.EventControllers;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.wm.nls.GHMessages;

public class WMISMonitor implements TransportListener {
    private final MonitorEventListener m_listener;
    private final String m_monitorId;

    public WMISMonitor(final String id, final MonitorEventListener listener) {
        m_monitorId = id;
        m_listener = listener;
    }

    public void destroy() {
        // nothing to release
    }

    @Override
    public void onMessage(final TransportEvent event) {
        UnmaskedMonitorEvent monitorEvent = null;
        // A missing message is read as a failure; when the transport gives no error text either, a
        // localized fallback is used, so the event always has a description.
        if (event.getMessage() == null) {
            String error = event.getError();
            if (error == null) {
                error = GHMessages.WMISMonitor_unkonwnError;
            }
            monitorEvent = new DefaultUnmaskedMonitorEvent(error);
        } else {
            monitorEvent = WMISMonitorEvent.create(event.getMessage());
        }

        // Every event is forwarded with EventControllers.NONE.
        m_listener.eventReceived(EventControllers.NONE, m_monitorId, monitorEvent);
    }
}
