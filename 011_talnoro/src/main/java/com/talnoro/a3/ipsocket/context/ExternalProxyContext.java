/*
 * Turns TCP traffic recorded by a remote proxy into messages for this context's listeners. The
 * constructor builds a proxy condition for the target host and port and creates a recording event
 * source. initialise registers a monitor under the given id, and tearDown removes it and closes
 * every open conversation. Recorded events arrive through createEvent, which keeps one
 * Conversation per correlation id in a concurrent map: connection-established creates it, data
 * events push bytes into one of its two pipes, and connection-closed removes and closes it. Each
 * pipe feeds a packetiser whose complete messages are passed on through fireOnMessage with routing
 * properties attached.
 */
package com.talnoro.a3.ipsocket.context;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.a3core.SecurityContexts;
import com.talnoro.a3.a3utils.ExternalProxySource;
import com.talnoro.a3.ipsocket.utils.ProxyUtils;
import com.talnoro.config.Config;
import com.talnoro.eventmonitor.EventController;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.ghTester.recordingstudio.providers.VIEEventSupport;
import com.talnoro.ghTester.recordingstudio.providers.VIEMonitorEventSource;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.datetime.timeprovider.TimeProvider;
import com.talnoro.utils.throwable.GHException;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * When monitoring over a network, this context is used as a representation of the target proxy
 */
public class ExternalProxyContext extends StreamPairContext  implements VIEEventSupport, MonitorEventListener{
	
	/**
	 * Field name under which each emitted message carries its conversation's correlation id.
	 */
	public static final String CORRELATION_ID_HEADER_VALUE = "CorrelationID";
	
	private static final Logger logger = Logger.getLogger(ExternalProxyContext.class.getName());
	
	private final MonitorEventListener listener;
	private final SecurityContext securityContext;
	private final VIEMonitorEventSource eventSource;
	
	
	/**
	 * Keyed by correlation id and touched by both createEvent and tearDown, which is why a
	 * concurrent map is used.
	 */
	Map<String, Conversation> currentConversations = new ConcurrentHashMap<String, Conversation>();

	private final String id;
	
	public ExternalProxyContext(final MonitorEventListener listener, final String hostName, final int hostPort, 
								final String packetiserType, final Config packetiserConfig, final ExternalProxySource source, final Proxy.Condition additional,
								final SecurityContext securityContext, final String id) throws MalformedURLException {
		super(hostName, hostPort, packetiserType, packetiserConfig);

		// The condition always matches the target host and port. An extra condition, when one is
		// given, narrows it by combining the two with a logical AND.
		Proxy.Condition condition = ProxyUtils.buildCondition(hostName, hostPort);
		if (additional != null) {
			Proxy.Condition.Builder cbAnd = Proxy.Condition.newBuilder();
			cbAnd.setType(Proxy.Condition.Type.AND);
			cbAnd.setFirstCondition(condition);
			cbAnd.setSecondCondition(additional);
			condition = cbAnd.build();

		}
		// This context is passed to the event source as its listener. The security token is read
		// here, so a null securityContext fails at construction.
		this.eventSource = new VIEMonitorEventSource(source, condition, this, VIEMonitorEventSource.Mode.RECORDING, securityContext.getSecurityToken());
		this.listener = listener;
		this.securityContext = securityContext;
		this.id = id;

	}
	
	@Override
	protected String getType() {
		return "Proxy";
	}
	
	@Override
	protected void initialise() throws GHException {
		super.initialise();
		try {
			// The monitor is registered under id only after the superclass has initialised, and a
			// failure surfaces as a GHException.
			this.eventSource.addMonitor(this.id, null, this, null, SecurityContexts.of(this.securityContext.getSecurityToken()));
		} catch (EventMonitorException e) {
			throw new GHException("Unable to add IP Context to remote event source", e);
		}
	}
	
	@Override
	protected void tearDown() throws GHException {
		super.tearDown();
		// The monitor is removed before the conversations are closed. The map is then emptied, so
		// a later initialise starts with no conversations.
		this.eventSource.removeMonitor(this.id);
		for (final Conversation conv : this.currentConversations.values()) {
			closeConversation(conv);
		}
		
		this.currentConversations.clear();
	}
	
	/**
	 * Creates an event
	 * 
	 *
	 * @param srcName the event source name
	 * @param corrId the correlation id of the conversation
	 * @param properties a list of message properties name, value pairs
	 * @param recEvent the recorded event
	 * @throws Exception 
	 */
	public List<UnmaskedMonitorEvent> createEvent(final String srcName, final String corrId, final List<PairValue<String, String>> properties , final Proxy.RecordedEvent recEvent) throws Exception {
		// Only TCP events are handled; anything else is logged and dropped. The method always
		// returns null, and its effect is on the conversations and, through their packetisers, on
		// fireOnMessage.
		switch (recEvent.getType()) {
		
		case TCP:
			Proxy.TCPRecordedEvent tcpEvent = recEvent.getTcpRecordedEvent();
			Conversation conv = null;
			switch (tcpEvent.getType()) {
			case CONNECTION_ESTABLISHED:
				
				// Creating a Conversation connects its pipes and packetisers and may throw
				// IOException. put replaces any conversation already stored under the same
				// correlation id.
				conv = new Conversation(tcpEvent.getSourceAddress(), tcpEvent.getDestinationAddress(), corrId);
				this.currentConversations.put(corrId, conv);
				break;
			case DATA:
				conv = this.currentConversations.get(corrId);
				// Data for an unknown correlation id, for example data arriving after its close,
				// is logged and discarded.
				if (conv == null) {
					logger.log(Level.SEVERE, "Proxy protocol error, no conversation established for id " + corrId);
				} else {
					switch (tcpEvent.getDataDirection()) {
					case FROM_CLIENT:
						// The timestamp is stored before the write, so the packetiser's time
						// provider reports this event's time for bytes in this direction. Client
						// bytes go to the source pipe, whose packetiser is marked inbound.
						conv.setFromCurrentTimestamp(recEvent.getTimestamp());
						conv.sourceOutput.write(tcpEvent.getData().toByteArray());
						break;
					case TO_CLIENT:
						conv.setToCurrentTimestamp(recEvent.getTimestamp());
						// Bytes sent to the client go to the destination pipe, which is read by
						// the packetiser marked not inbound.
						conv.destinationOutput.write(tcpEvent.getData().toByteArray());
						break;
					default:
						logger.log(Level.SEVERE, "Proxy protocol error, unknown destination type specified for data event");
						break;
					}
				}
				break;
			case CONNECTION_CLOSED:
				// The conversation is removed before it is closed, so any later data for this id
				// is treated as unknown.
				conv = this.currentConversations.remove(corrId);
				if (conv == null) {
					logger.log(Level.SEVERE, "Proxy protocol error, no existing conversation found for id " + corrId);
				} else {
					closeConversation(conv);
				}
				break;

			default:
				logger.log(Level.SEVERE, "Proxy protocol error, unknown tcpEvent type");
			}
			break;
		default:
			logger.log(Level.SEVERE, "Proxy protocol error, received a non TCP event.");
			break;

		}
		return null;
	}

	/**
	 * Flush failures are ignored so that both streams still get closed. Closing a piped output
	 * stream signals end of stream to its connected input.
	 */
	private void closeConversation(final Conversation conv) {
		try {
			conv.sourceOutput.flush();
			conv.destinationOutput.flush();
		} catch (IOException ioe) {
		}
		close(conv.sourceOutput);
		close(conv.destinationOutput);
	}
	
	/**
	 * Close errors are swallowed, so one failing stream does not stop the rest of the cleanup.
	 */
	private void close(final Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
		}
	}


	public Proxy.ProxyType getProxyType() {
		return Proxy.ProxyType.TCP;
	}

	@Override
	public void eventReceived(final EventController control, final String monitorId, final UnmaskedMonitorEvent event) {
		// nothing to do; received events are not handled by this context
	}

	@Override
	public void information(final String monitorId, final String details, final int level, final Throwable cause) {
		// Status information from the event source is passed straight to the listener given at
		// construction.
		this.listener.information(monitorId, details, level, cause);		
	}
	
	public boolean isEagerRecordingSupported() {
		return false;
	}
	
	/**
	 * Represents one recorded TCP connection: two pipes, one per direction, each read by its own
	 * packetiser. fromTimestamp and toTimestamp hold the latest event time for each direction, and
	 * those packetisers report them as the current time.
	 */
	private class Conversation {
		final PipedInputStream 	sourceInput;
		final PipedInputStream 	destinationInput;
		final PipedOutputStream sourceOutput;
		final PipedOutputStream destinationOutput;
		final Proxy.Address sourceAddress;
		final Proxy.Address destinationAddress;
		final String correlationID;
		long fromTimestamp;
		long toTimestamp;
		
		public Conversation(final Proxy.Address source, final Proxy.Address destination, final String correlationId) throws IOException {
			this.sourceAddress = source;
			this.destinationAddress = destination;
			this.correlationID = correlationId;
			
			this.sourceInput = new PipedInputStream();
			this.destinationInput = new PipedInputStream();
			this.sourceOutput = new PipedOutputStream(this.sourceInput);		
			this.destinationOutput = new PipedOutputStream(this.destinationInput);
			
			// The constructor keeps no reference to either packetiser. Each one is given its
			// pipe's input side and a time provider tied to one direction.
			new VIEStreamPacketiser(this.sourceInput, true,
					new TimeProvider() {
						@Override
						public long getCurrentTime() {
							return Conversation.this.fromTimestamp;
						}
					});
			new VIEStreamPacketiser(this.destinationInput, false,
					new TimeProvider() {
						@Override
						public long getCurrentTime() {
							return Conversation.this.toTimestamp;
						}
					});
		}
		
		public void setToCurrentTimestamp(final long timestamp) {
			this.toTimestamp = timestamp;
		}
		
		public void setFromCurrentTimestamp(final long timestamp) {
			this.fromTimestamp = timestamp;
		}
		
		class VIEStreamPacketiser extends StreamPacketiser {
			
			VIEStreamPacketiser(final InputStream input, final boolean isInbound, final TimeProvider timeProvider) {
				super(input, isInbound, timeProvider);
			}
			
			@Override
			public void onCompleteMessage(final byte[] message, final boolean hadBeenFlushed) {
				// Host and Port describe the destination and Client the source host, whichever way
				// the data flowed. rcvdTimestamp comes from the time provider, so it is the
				// timestamp of the latest data event in this packetiser's direction at the moment
				// the message completed.
				final Message properties = new DefaultMessage();
				properties.add(new MessageField("Inbound", this.m_isInbound));
				properties.add(new MessageField(CORRELATION_ID_HEADER_VALUE, Conversation.this.correlationID));
				properties.add(new MessageField("PacketSize", message.length));
				properties.add(new MessageField("Host", Conversation.this.destinationAddress.getHost()));
				properties.add(new MessageField("Port", Conversation.this.destinationAddress.getPort()));
				properties.add(new MessageField("Client", Conversation.this.sourceAddress.getHost()));
				properties.add(new MessageField("rcvdTimestamp", GHDate.createDateTime(this.m_timeProvider.getCurrentTime()), NativeTypes.DATETIME.getType()));
				// Hands the complete message and its properties to the outer context's listeners.
				ExternalProxyContext.this.fireOnMessage(message, properties);
			}
		}
	}
}
