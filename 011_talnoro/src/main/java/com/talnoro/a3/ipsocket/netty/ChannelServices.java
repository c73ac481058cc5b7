/*
 * Wraps one shared channel for a single connection and turns channel events into listener
 * callbacks. The channel is opened from a reference-counted resource in the constructor and
 * released in dispose, which then tells the life-cycle listener. Events that arrive while no
 * listener is registered are queued and replayed to the next listener added. Outgoing bytes are
 * framed by the packetiser when one is given and otherwise written as they are. The listener list
 * and the event queue share one lock.
 */
package com.talnoro.a3.ipsocket.netty;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.ipsocket.context.GeneratedEvent;
import com.talnoro.a3.ipsocket.context.IPContextListener;
import com.talnoro.a3.ipsocket.context.TcpMessageType;
import com.talnoro.a3.packetiser.Packetiser;
import com.talnoro.lang.ReferenceCountedResource;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GHDate;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class ChannelServices {

	private final LifeCycleListener lifeCycleListener;
	private final List<IPContextListener> listeners = new ArrayList<>();
	private final List<ChannelServicesEvent> events = new ArrayList<>();
	private final ReferenceCountedResource<SharedChannel> referenceCountedChannel;
	private final SharedChannel channel;
	private final EnumSet<GeneratedEvent> generatedEvents;
	private final Packetiser updatingPacketiser;

	public ChannelServices(ReferenceCountedResource<SharedChannel> referenceCountedChannel, LifeCycleListener listener, EnumSet<GeneratedEvent> generatedEvents, Packetiser updatingPacketiser) {
		this.referenceCountedChannel = referenceCountedChannel;
		// This open is paired with the close in dispose, so each instance holds one reference for
		// its whole life.
		this.channel = referenceCountedChannel.open();
		this.lifeCycleListener = listener;
		this.generatedEvents = generatedEvents;
		this.updatingPacketiser = updatingPacketiser;
	}
	
	public void dispose() {
		referenceCountedChannel.close();
		lifeCycleListener.connectionServicesClosed(this);
	}
	
	/**
	 * Closes the underlying channel directly and leaves the reference count unchanged.
	 */
	public void forceChannelClose() {
		channel.close();
	}
	
	/**
	 * Listeners are called while the lock is held, so a concurrent add or remove waits for
	 * delivery to finish. With no listeners, events are kept in arrival order.
	 */
	public void onEvent(ChannelServicesEvent event) {
		synchronized (listeners)  {
			if (listeners.size()!=0) {
				for (IPContextListener l : listeners) {
					notifyListener(l, event);
				}
			} else {
				events.add(event);
			}
		}
	}
	
	/**
	 * With a packetiser, the data is passed through prepareMessage with false before writing, so a
	 * processing failure means nothing is written.
	 */
	public void publish(byte[] data) throws Packetiser.PacketiserProcessingException {
		if (updatingPacketiser != null) {
			channel.write(updatingPacketiser.prepareMessage(data, false));
		} else {
			channel.write(data);
		}
	}
	
	/**
	 * Only a listener added to an empty list gets the queued events, replayed in order before it
	 * joins; listeners added later see only new events. Replaying under the lock stops onEvent
	 * from slipping a newer event in ahead of the backlog.
	 */
	public void addIPContextListener(IPContextListener listener) {
		synchronized(listeners) {
			if (listeners.size() == 0) {
				for (ChannelServicesEvent e : events) {
					notifyListener(listener, e);
				}
				events.clear();
			}
			listeners.add(listener);
		}
	}
	
	public void removeIPContextListener(IPContextListener listener) {
		synchronized(listeners) {
			listeners.remove(listener);
		}
	}
	

	
	/**
	 * Order matters: on CONNECTION onSocketOpen runs before the optional empty-payload header
	 * message, and on DISCONNECTION the message comes before onSocketClose. DATA always yields a
	 * message, whatever generatedEvents holds.
	 */
	private void notifyListener(IPContextListener l, ChannelServicesEvent e) {
		switch (e.getType()) {
			case CONNECTION:
				l.onSocketOpen();
				if (this.generatedEvents.contains(GeneratedEvent.CONNECTION)) {
					Message header = TcpMessageType.createConnectionHeader();
					addTimestampHeader(header, e.getTimestamp());
					l.onMessage(new byte[0], header);
				}
				break;
	
			case DISCONNECTION:
				if (this.generatedEvents.contains(GeneratedEvent.DISCONNECTION)) {
					Message header = TcpMessageType.createDisconnectHeader();
					addTimestampHeader(header, e.getTimestamp());
					l.onMessage(new byte[0], header);
				}
				l.onSocketClose();
				break;
	
			case DATA:
				Message header = TcpMessageType.createDataHeader();
				addTimestampHeader(header, e.getTimestamp());
				l.onMessage(e.getData(), header);
				break;
	
			case ERROR:
				l.onDataError(e.getMessage(), e.getData());
				break;
		}
	}

	/**
	 * The timestamp is the event's creation time, so a queued event that is replayed later still
	 * carries the time it was received.
	 */
	private static void addTimestampHeader(Message message, long timestamp) {
		message.add(new MessageField("rcvdTimestamp", GHDate.createDateTime(timestamp), NativeTypes.DATETIME.getType()));
	}
	
	
	public static interface LifeCycleListener {
		void connectionServicesClosed(ChannelServices ChannelServices);
	}

}
