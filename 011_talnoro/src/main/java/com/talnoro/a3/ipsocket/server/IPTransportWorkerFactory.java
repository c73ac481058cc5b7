/*
 * Builds connection workers that share one IPContext. Each worker gets the packetiser that the
 * type-based factory returns for the configured type and config.
 */
package com.talnoro.a3.ipsocket.server;

import com.talnoro.a3.ipsocket.context.IPContext;
import com.talnoro.a3.packetiser.A3PacketiserUtils;
import com.talnoro.a3.packetiser.Packetiser;
import com.talnoro.config.Config;
import com.talnoro.tcpserver.TCPWorker;
import com.talnoro.tcpserver.TCPWorkerFactory;

public class IPTransportWorkerFactory implements TCPWorkerFactory {

	private final String m_packetiserType;
	private final Config m_packetiserConfig;
	private final IPContext m_context;

	public IPTransportWorkerFactory(String packetiserType, Config packetiserConfig, IPContext context) {
		m_context= context;
		m_packetiserConfig= packetiserConfig;
		m_packetiserType= packetiserType;
	}

	public TCPWorker createIPWorker() {
		// The factory is asked for a packetiser on every call.
		return new IPTransportWorker(X_createPacketiser(), m_context);
	}

	private Packetiser X_createPacketiser() {
		return A3PacketiserUtils.getFactoryForAllTypes().create(m_packetiserType, m_packetiserConfig);
	}
}
