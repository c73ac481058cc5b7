/*
 * Names the connection events that a server connection can generate as messages, and derives which
 * of them are enabled from the TCP transport settings.
 */
package com.talnoro.a3.ipsocket.context;

import com.talnoro.a3.ipsocket.utils.TcpTransportSettings;

import java.util.EnumSet;

/**
 * Indicator enumeration for the types of event that can be generated on the server connection.
 */
public enum GeneratedEvent {
	/**
	 * A connection will be generated when the client connects to the server
	 */
	CONNECTION,
	/**
	 * A disconnection will be generated when the client disconnects from the server
	 */
	DISCONNECTION;



	/**
	 * Gets the event types from the given settings for a server connection.
	 *
	 * @param settings
	 *            the TCP transport settings
	 * @return the event types
	 */
	public static EnumSet<GeneratedEvent> forServer(final TcpTransportSettings settings) {
		// The set starts empty, so with both settings off the result is empty; with both on it
		// holds CONNECTION and DISCONNECTION.
		EnumSet<GeneratedEvent> ret = EnumSet.noneOf(GeneratedEvent.class);

		if (settings.getServerGenerateMessageOnConnection()) {
			ret.add(CONNECTION);
		}

		if (settings.getServerGenerateMessageOnDisonnection()) {
			ret.add(DISCONNECTION);
		}

		return ret;
	}


}
