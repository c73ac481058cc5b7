/*
 * Turns transport events into monitor events for one monitor id and forwards them to a listener. A
 * missing message becomes an error event; otherwise the message becomes a monitor event with its
 * direction, and a reply destination, if present, gets its own monitor on the same transport in
 * the opposite direction. Events are gathered in a list and sent only after all processing, so an
 * error from registering the reply follows the message event.
 */
package com.talnoro.a3.jms.utils;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.jms.JMSTransport;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.DefaultUnmaskedMonitorEvent;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.EventControllers;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;

import java.util.ArrayList;
import java.util.List;

import javax.jms.Destination;

public class JMSMonitor<T extends JMSResourceFactory> implements TransportListener {

    private final MonitorEventListener m_listener;
    private final String m_monitorId;
    private final JMSTransport<T> m_source;
    /**
     * Not final: it is set once reply monitoring fails, so later messages stop trying to add a
     * reply listener.
     */
    private boolean m_ignoreReply;
    private final DirectionType m_direction;
    
    
    public JMSMonitor(String id, MonitorEventListener listener, JMSTransport<T> jmsTransport, DirectionType direction, boolean ignoreReply) {
        m_monitorId = id;
        m_listener = listener;
        m_source = jmsTransport;
        m_direction = direction;
        m_ignoreReply = ignoreReply;
    }
    
    public void destroy() {
    }

    @Override
    public void onMessage(TransportEvent event) {
        List<UnmaskedMonitorEvent> monitorEvents = new ArrayList<UnmaskedMonitorEvent>();
        A3Message message = event.getMessage();
        if (message == null) {
            String error = event.getError();
            if (error == null) {
                // An event with neither message nor error text still produces an event, with this
                // fallback text.
                error = "Unknown error";
            }
            monitorEvents.add(new DefaultUnmaskedMonitorEvent(error));
        } else {
            DirectionType direction = m_direction;
            // A null configured direction means the direction is worked out per message from the
            // message and the transport's resource factory.
            if (direction == null) {
                direction = JMSUtils.getDirectionTypeFromMessage(message, m_source.getJMSResourceFactory());
            }

            monitorEvents.add(JMSMonitorEvent.create(message, direction));
            
            // also monitor the reply destination of the message, if it has one
            Destination replyDestination = (Destination) message.getProperty("replyDestination");
            if (replyDestination != null && !m_ignoreReply) {
                try {
                    // The reply listener reuses this monitor's id and listener, default settings
                    // from an empty config, and the complement of this message's direction.
                    m_source.addMonitorListener(m_monitorId, replyDestination, m_listener, new JMSConfigSettings(new SimpleXMLConfig()), DirectionType.complimentType(direction));
                } catch (Exception e) {
                    monitorEvents.add(new DefaultUnmaskedMonitorEvent(e.getMessage()));
                    m_ignoreReply = true;
                }
            }
        }
        
        for (UnmaskedMonitorEvent monitorEvent : monitorEvents) {
            m_listener.eventReceived(EventControllers.NONE, m_monitorId, monitorEvent);
        }
        
    }

}
