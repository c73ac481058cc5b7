/*
 * Builds packet-capture monitor sources for UDP transports. The transport's state is saved into a
 * fresh XML config and read as UdpTransportSettings. Each source's addMonitor then creates and
 * starts a UDPPacketHandler filtered on either unicast remote/local host and port or a multicast
 * group and port. Captured datagrams flow through newDataHandler, which turns each payload into a
 * message event for the listener. Each source holds one handler field, and the synchronized
 * add/remove methods guard it.
 */
package com.talnoro.a3.ipsocket.utils;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.RawByteArrayMessageFormatter;
import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.ipsocket.context.UdpTransportContext;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.DefaultUnmaskedMonitorEvent;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.EventControllers;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.AbstractMonitorProvider;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProviderException;
import com.talnoro.packetcapture.UDPPacketHandler;
import com.talnoro.tcpip.nls.GHMessages;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.net.IDNUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Date;

public class UdpMonitorProvider extends AbstractMonitorProvider {
	public static final String MONITOR_SOURCE_TYPE = "_com.talnoro.udp";

	public UdpMonitorProvider() {
		super("udp_transport");
	}

	@Override
	protected MonitorableEventSource createMonitorableEventSource(final Transport t, final Project project) throws OperationMonitorProviderException {
		// Only used as a blank container that the transport fills with its own state.
		final Config configFactory = new SimpleXMLConfig();
		final UdpTransportSettings settings = new UdpTransportSettings(t.saveState(configFactory));

		return createPcapSource(settings);
	}

	static MonitorableEventSource createPcapSource(final UdpTransportSettings settings) throws OperationMonitorProviderException {
		return new MonitorableEventSource() {
			private UDPPacketHandler handler;

			@Override
			public synchronized void addMonitor(final String id, final Config config, final MonitorEventListener listener, final DirectionType initialDirection, final SecurityContext securityContext) throws EventMonitorException {
				// The capture device comes from a system property, or an empty string when unset,
				// and is passed as is to the handler.
				final String netDevice = System.getProperty("zaldarex.net.defaultnetworkdevice", "");

				try {
					switch (settings.getUdpMode()) {
					// Unicast captures traffic between the settings' remote hostname/port and the
					// client bind address/port. Blank hosts become null through toInetAddress.
					case UNICAST:
						final String remoteHost = settings.getHostname();
						final String remotePort = settings.getPort();
						final String localHost = settings.getClientBindAddress();
						final String localPort = settings.getClientPort();

						this.handler = new UDPPacketHandler(newDataHandler(id, listener), netDevice, toInetAddress(remoteHost), remotePort, toInetAddress(localHost), localPort);
						break;

					// Multicast captures only the group address and port, with no local endpoint.
					case MULTICAST:
						final String multicastGroup = settings.getMulticastGroup();
						final String multicastPort = settings.getMulticastPort();

						this.handler = new UDPPacketHandler(newDataHandler(id, listener), netDevice, toInetAddress(multicastGroup), multicastPort);
						break;

					// Reached only by a UdpMode constant not listed above.
					default:
						throw new EventMonitorException("UDP mode could not be determined from: " + settings.getUdpMode());
					}
				} catch (final UnknownHostException uhe) {
					throw new EventMonitorException(id, MessageFormat.format(GHMessages.UdpMonitorProvider_unknownHost, uhe.getMessage()));
				}

				try {
					// Starting happens outside the resolution try block, so any start failure is
					// wrapped with its cause.
					this.handler.start();
				} catch (final Exception ex) {
					throw new EventMonitorException(id, ex.getLocalizedMessage(), ex);
				}
			}

			// The monitorId is not consulted. The result is true whenever this source has ever
			// created a handler.
			@Override
			public synchronized boolean removeMonitor(final String monitorId) throws EventMonitorException {
				if (this.handler != null) {
					this.handler.stop();
					return true;
				}
				return false;
			}

			@Override
			public String getMonitorSourceType() {
				return MONITOR_SOURCE_TYPE;
			}
		};
	}

	static UDPPacketHandler.DataHandler newDataHandler(final String id, final MonitorEventListener listener) {
		return new UDPPacketHandler.DataHandler() {

			@Override
			public void onData(final Direction direction, final Date timestamp, final byte[] data, final String srcHost, final int srcPort, final String dstHost, final int dstPort) {
				final A3Message msg = RawByteArrayMessageFormatter.INSTANCE.decompile(data);
				// The header always uses the source host and port and the capture timestamp,
				// whatever the direction.
				msg.setHeader(UdpTransportContext.buildHeader(GHDate.createDateTime(timestamp), srcHost, srcPort));

				UnmaskedMonitorEvent event;

				if (direction == Direction.TO_REMOTE) {
					event = new DefaultUnmaskedMonitorEvent(msg, MessageFormat.format(GHMessages.UdpMonitorProvider_bytesSentToServer, String.valueOf(data.length), getHostColonPort(dstHost, dstPort)), timestamp.getTime(), null, DirectionType.PUBLISH);
				} else {
					event = new DefaultUnmaskedMonitorEvent(msg, MessageFormat.format(GHMessages.UdpMonitorProvider_bytesReceivedFromServer, String.valueOf(data.length), getHostColonPort(srcHost, srcPort)), timestamp.getTime(), null, DirectionType.SUBSCRIBE);
				}

				listener.eventReceived(EventControllers.NONE, id, event);
			}

			@Override
			public void onException(final Throwable e) {
				listener.information(id, e.getLocalizedMessage(), 2, e);
			}
		};
	}

	/**
	 * Null or blank input gives null. Otherwise the trimmed host is IDN-encoded and then resolved,
	 * for example "  myhost " is resolved as "myhost". Resolution can throw UnknownHostException.
	 */
	static InetAddress toInetAddress(final String host) throws UnknownHostException {
		return host == null ? null : host.trim().length() == 0 ? null : InetAddress.getByName(IDNUtils.encodeHost(host.trim()));
	}

	/**
	 * String.valueOf means a null host prints as "null", for example "null:80".
	 */
	static String getHostColonPort(final String host, final int port) {
		return new StringBuilder(String.valueOf(host)).append(":").append(port).toString();
	}
}
