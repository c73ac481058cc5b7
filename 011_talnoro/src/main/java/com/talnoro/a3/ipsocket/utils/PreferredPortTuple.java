/*
 * Pairs a port number with the PortMode that says which source supplied it, and has no validation
 * or behaviour of its own.
 */
package com.talnoro.a3.ipsocket.utils;

/**
 * A simple value object that indicates the preferred port and port mode 
 *
 */
public class PreferredPortTuple {
	/**
	 * Names the three places a preferred port can come from.
	 */
	public enum PortMode {SETTINGS_TAB, SERVER_TAB_OVERRIDE, ENV_VAR_OVERRIDE};

	private final int port;
	private final PortMode portMode;

	public PreferredPortTuple(int port, PortMode portMode) {
		this.port = port;
		this.portMode = portMode;
	}

	public int getPort() {
		return port;
	}

	public PortMode getPortMode() {
		return portMode;
	}

}
