/*
 * Capture-only context that watches TCP traffic to the configured host and port with a packet
 * handler and hands each connection's streams to the parent class. During initialise it registers
 * itself as the handler's listener and starts listening and processing. On tear down it stops the
 * stream packetisers first, then stops the handler.
 */
package com.talnoro.a3.ipsocket.context;

import com.talnoro.config.Config;
import com.talnoro.packetcapture.TCPPacketHandler;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.utils.throwable.SubscriberException;

public class PCAPContext extends StreamPairContext {

	TCPPacketHandler m_packetHandler = null;
	
	public PCAPContext(String hostName, int connectionPort, String packetiserType, Config packetiserConfig) {
		super(hostName, connectionPort, packetiserType, packetiserConfig);
	}

	protected String getType() {
		return "Proxy";
	}

	protected void initialise() throws GHException {
		super.initialise();
		// When the property is unset, an empty device name is passed on.
		String deviceName = System.getProperty("zaldarex.net.defaultnetworkdevice");
		if (deviceName == null) {
			deviceName = "";
		}
		m_packetHandler = new TCPPacketHandler(deviceName, null, getHostName(), getConnectionPort(), 0, null);
		m_packetHandler.addHandlerListener(this);
		try {
			m_packetHandler.startListening();
			m_packetHandler.startProcessing();
		} catch (SubscriberException e) {
			// Only the message text of the subscriber failure is carried over.
			throw new GHException(e.getMessage());
		}
	}

	protected void tearDown() throws GHException {
		super.tearDown();
		if (TCPPacketHandler.s_debug)System.out.println("tearing down PCAP Context");
		// Guards against tear down when initialise never created the handler.
		if (m_packetHandler != null) {
			m_packetHandler.stopProcessing();
			m_packetHandler.stopListening();
		}
		m_packetHandler = null;
	}

}
