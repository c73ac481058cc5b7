/*
 * Turns transport events into monitor events and forwards each one, tagged with this monitor's ID,
 * to a single listener. When an event carries no message, onMessage builds an error event.
 * Otherwise the nested helper reads the message header for packet size, direction, host, port and
 * correlation ID, and adds the receive timestamp. No state is kept between events, and destroy
 * releases nothing.
 */
package com.talnoro.a3.ipsocket;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.eventmonitor.DefaultUnmaskedMonitorEvent;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.EventControllers;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.tcpip.nls.GHMessages;

public class IPMonitor implements TransportListener {

	private final MonitorEventListener m_listener;
	private final String m_monitorId;

	public IPMonitor(String monitorId, MonitorEventListener listener) {
		m_monitorId = monitorId;
		m_listener = listener;
	}

	public void destroy() {
	}

	@Override
	public void onMessage(TransportEvent evt_) {
		UnmaskedMonitorEvent event = null;

		// A missing message marks a failed receive; the event's error text is used, falling back
		// to the localized unknown-error string when that is null too.
		if (evt_.getMessage() == null) {
			String error = evt_.getError();
			if (error == null) {
				error = GHMessages.IPMonitor_unknownError;
			}
			event = new DefaultUnmaskedMonitorEvent(error);
		} else {
			event = IPMonitorEvent.create(evt_.getMessage());
		}

		// The same EventControllers.NONE value goes with both error and message events.
		m_listener.eventReceived(EventControllers.NONE, m_monitorId, event);
	}

	private static class IPMonitorEvent {

		private static String getCorrelationValue(Message m) {
			return m.getChildString("CorrelationID"); //$NON-NLS-1$
		}

		private static String getDescription(Message msg) {
			MessageField field = msg.getChild("PacketSize"); //$NON-NLS-1$
			// Trace: PacketSize 42, Inbound "true", Host H, Port 80 gives "42 bytes received from
			// H:80"; with no fields at all the result is "Packet sent to unknown host".
			String description = field != null ? (field.getValue() + " bytes") : "Packet";  //$NON-NLS-1$//$NON-NLS-2$
			field = msg.getChild("Inbound"); //$NON-NLS-1$
			description += field != null && Boolean.parseBoolean(field.getValue().toString()) ? " received from" : " sent to"; //$NON-NLS-1$ //$NON-NLS-2$
			field = msg.getChild("Host"); //$NON-NLS-1$
			description += field != null ? (" " + field.getValue()) : " unknown host";  //$NON-NLS-1$//$NON-NLS-2$
			field = msg.getChild("Port"); //$NON-NLS-1$
			if(field != null) {
				description += ":" + field.getValue();
			}
			return description;
		}

		private static DirectionType getDirection(Message msg) {
			MessageField field = msg.getChild("Inbound"); //$NON-NLS-1$
			// Uses the same Inbound test as the description: "true" in any case gives REQUEST,
			// while false, other text or a missing field gives REPLY.
			return field != null && Boolean.parseBoolean(field.getValue().toString()) ? DirectionType.REQUEST : DirectionType.REPLY; 
		}

		private static UnmaskedMonitorEvent create(A3Message msg_) {
			// Description, correlation ID and direction all come from the header, while the
			// timestamp is taken from the whole message.
			return new DefaultUnmaskedMonitorEvent(msg_, getDescription(msg_.getHeader()), DefaultUnmaskedMonitorEvent.getRecvTimestamp(msg_), getCorrelationValue(msg_.getHeader()), getDirection(msg_.getHeader()));
		}
	}

}
