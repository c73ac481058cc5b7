/*
 * Describes a TCP/UDP socket transport to the framework: its name, icon and description texts, the
 * features it supports, and how to create an IPTransport from a Config. getSettings chooses
 * between two inner summary classes by feature; each reads connection type, host and port from the
 * transport once, in its constructor, and keeps the formatted text for toString.
 * getLongDescription builds a different, Config-driven one-line summary from the keys protocol,
 * remAddress, hostname, connection and port, and getShortDescription reuses it unchanged.
 */
package com.talnoro.a3.ipsocket;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.AbstractTransportTemplate;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportSettings;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.config.Config;
import com.talnoro.tcpip.nls.GHMessages;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.throwable.GHException;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Iterator;

public class IPTransportTemplate extends AbstractTransportTemplate {

	private static final String deprecatedText = GHMessages.IPTransportTemplate_deprecatedText;

	public Iterator<String> getCompiledType() {
		// Payloads are always reported as the single compiled type "byte[]".
		return Collections.singletonList("byte[]").iterator();
	}

	public String getName() {
		return "TCP-UDP Sockets";
	}

	public String getIconURL() {
		return "com/talnoro/a3/a3GUI/images/tcpudp.gif";
	}

	public String getTransportDescription() {
		// The pattern puts two spaces between the localized description and deprecatedText;
		// getLogicalTransportDescription uses the same layout.
		return MessageFormat.format("{0}  {1}", GHMessages.IPTransportTemplate_tcpUDPDescription, deprecatedText);
	}

	public String getPhysicalName() {
		return GHMessages.IPTransportTemplate_tcpUDPServer;
	}

	public String getPhysicalNameNewText() {
		return GHMessages.IPTransportTemplate_tcpUDPServerNewText;
	}

	public String getLogicalName() {
		return GHMessages.IPTransportTemplate_tcpUDPConnection;
	}

	public String getLogicalNameNewText() {
		return GHMessages.IPTransportTemplate_tcpUDPConnectionNewText;
	}

	public String getLogicalTransportDescription() {
		return MessageFormat.format("{0}  {1}",GHMessages.IPTransportTemplate_connectionToTCPOrUDP, deprecatedText);
	}

	/**
	 * Any Feature constant not listed here falls to default and is reported as unsupported.
	 */
	public boolean isSupported(TransportTemplate.Feature feature) {
		switch(feature) {
		case SERVER:
		case REQUEST_REPLY:
		case CONSUMER:
		case PRODUCER:
		case SESSION_BASED:
			return true;
		default:
			return false;
		}
	}

	public String getTransportSchema() {
		return null;
	}

	public Transport create(Config config) throws GHException {
		return new IPTransport(config);
	}

	/**
	 * Only PRODUCER gets the publisher summary, so settings must then be an A3Message; every other
	 * feature, CONSUMER and SERVER included, expects a Config. A wrong settings type, or a
	 * transport that is not an IPTransport, fails with ClassCastException.
	 */
	public TransportSettings getSettings(TransportTemplate.Feature feature, Object settings, Transport transport) {
		if (feature == TransportTemplate.Feature.PRODUCER) {
			return new IPPublisherTransportSettings((A3Message) settings, (IPTransport) transport);
		} else {
			return new IPSubscriberTransportSettings((Config) settings, (IPTransport) transport);
		}
	}

	/**
	 * The text is fixed at construction, so later changes to the transport are not reflected in
	 * toString.
	 */
	private class IPPublisherTransportSettings implements TransportSettings {

		private String m_settings;

		/**
		 * public constructor
		 *
		 * @param message   a message template
		 * @param transport the transport whose connection settings are described
		 */
		public IPPublisherTransportSettings(A3Message message, IPTransport transport) {
			m_settings = "";
			StringBuffer buffer = new StringBuffer();
			int type = transport.getConnectionType();
			String typeString = "";
			// connection type 0 is a client connection
			if (type == 0) {
				typeString = GHMessages.IPTransportTemplate_client1; 
			} else {
				typeString = GHMessages.IPTransportTemplate_server1;
			}
			String host = IDNUtils.decodeHost( transport.getHostName() );
			int port = transport.getConnectionPort();
			buffer.append(MessageFormat.format(GHMessages.IPTransportTemplate_type1, typeString));
			buffer.append(MessageFormat.format(GHMessages.IPTransportTemplate_host1, host));
			// The port is turned into a string first so MessageFormat does not apply number
			// grouping; 8080 stays "8080" rather than "8,080".
			buffer.append(MessageFormat.format(GHMessages.IPTransportTemplate_port1, Integer.toString(port)));
			m_settings = buffer.toString();
		}

		/**
		 * Returns a string of the Producer tab's settings
		 * @return A descriptive string
		 */
		@Override
		public String toString() {
			return m_settings;
		}
	}

	/**
	 * Mirrors the publisher summary but draws on the second set of message keys, so the two tabs
	 * can word their text differently.
	 */
	private class IPSubscriberTransportSettings implements TransportSettings {

		private String m_settings;

		/**
		 * public constructor
		 *
		 * @param config    the subscriber configuration
		 * @param transport the transport whose connection settings are described
		 */
		public IPSubscriberTransportSettings(Config config, IPTransport transport) {
			m_settings = "";
			StringBuffer buffer = new StringBuffer();
			int type = transport.getConnectionType();
			String typeString = "";
			// connection type 0 is a client connection
			if (type == 0) {
				typeString = GHMessages.IPTransportTemplate_client2;
			} else {
				typeString = GHMessages.IPTransportTemplate_server2;
			}

			String host = IDNUtils.decodeHost( transport.getHostName() );
			int port = transport.getConnectionPort();
			buffer.append(MessageFormat.format(GHMessages.IPTransportTemplate_type2, typeString));
			buffer.append(MessageFormat.format(GHMessages.IPTransportTemplate_host2, host));
			buffer.append(MessageFormat.format(GHMessages.IPTransportTemplate_port2, Integer.toString(port)));
			m_settings = buffer.toString();
		}

		/**
		 * Returns a string of the Subscriber tab's settings
		 * @return a descriptive string
		 */
		@Override
		public String toString() {
			return m_settings;
		}
	}

	/**
	 * Short and long descriptions are always identical.
	 */
	public String getShortDescription(Config config) {
		return getLongDescription(config);
	}

	public String getLongDescription(Config config) {

		// The match is exact and case-sensitive: only "UDP" takes the UDP branch, while null,
		// "udp" or any other value is described as TCP.
		String value = config.getString( "protocol" );
		String desc = "";
		if ( value != null && value.compareTo( "UDP" ) == 0 ) {
			desc = GHMessages.IPTransportTemplate_udp;
			desc += "[";
			// Host falls back from remAddress to hostname to the literal "<default>"; with neither
			// key and no port set, the result ends "[<default>:0]".
			String host = config.getString( "remAddress", "" );
			if (host.isEmpty()) {
				host = config.getString("hostname", "");
				if (host.isEmpty()) {
					host = "<default>";
				}
			}
			desc += IDNUtils.decodeHost( host );
			desc += ":";
			desc += config.getString( "port", "0" );
			desc += "]";
		}
		else {
			desc = GHMessages.IPTransportTemplate_tcp;
			// Only the exact value "Server" gives the server wording; a missing or different value
			// is described as a client.
			value = config.getString( "connection" );
			if ( value != null && value.compareTo( "Server" ) == 0 ) {
				desc += GHMessages.IPTransportTemplate_server3;
			}
			else {
				desc += GHMessages.IPTransportTemplate_client3;
			}
			desc += "[";
			// Unlike the UDP branch, TCP reads hostname alone, with no remAddress check and no
			// "<default>" substitute.
			desc += IDNUtils.decodeHost( config.getString( "hostname", "" ) );
			desc += ":";
			desc += config.getString( "port", "0" );
			desc += "]";
		}

		return desc;
	}
}
