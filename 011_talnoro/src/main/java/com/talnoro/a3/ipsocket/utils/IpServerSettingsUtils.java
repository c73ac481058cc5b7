/*
 * Works out the run-time server endpoint from an IpServerSettings and parses port text. The port
 * falls back from the server port to the general port. The bind address falls back from the
 * transport's value to the "zaldarex.net.httpbind" system property, and then to null.
 */
package com.talnoro.a3.ipsocket.utils;

import com.talnoro.utils.net.IDNUtils;

import org.apache.commons.lang.StringUtils;

public class IpServerSettingsUtils {
	
	private IpServerSettingsUtils() {
		// private constructor for utility class
	}
	
	/**
	 * Gets the run-time server port using the specified TCP-specific settings. If the TCP-specific
	 * server port is not set, then the TCP port will be used.
	 * 
	 * @return the run-time server port.
	 */
	public static String getRuntimeServerPort(IpServerSettings settings) {
		String port = settings.getServerPort();
		// A blank server port, meaning null, empty or whitespace, means no override, so the
		// general port is used instead.
		if (StringUtils.isBlank(port)) {
			port = settings.getPort();
		}
		// Whichever value was chosen is returned trimmed, so " 9000 " becomes "9000".
		return port.trim();
	}
	
	public static boolean hasServerPortConfigured(IpServerSettings settings) {
		return StringUtils.isNotBlank(settings.getServerPort());
	}

	/**
	 * Get the host address to bind to when establishing the server socket. This will use either:
	 * <ul>
	 * <li>The non-blank host address as set on the transport.</li>
	 * <li>The host as set by the system property "zaldarex.net.httpbind"</li>
	 * <li>null, meaning the host address is not explicitly set</li>
	 * </ul>
	 * 
	 * @return the address of a host that has a network interface
	 */
	public static String getRuntimeServerBindAddress(IpServerSettings settings) {
		String serverBindAddress = settings.getServerBindAddress();
		if (StringUtils.isBlank(serverBindAddress)) {
			serverBindAddress = System.getProperty("zaldarex.net.httpbind");
		}
		// This covers a blank transport value with the system property unset or blank, and tells
		// callers to pick their own default.
		if (StringUtils.isBlank(serverBindAddress)) {
			return null;
		}
		else {
			// Trimming happens before IDN encoding, so surrounding whitespace never reaches the
			// encoder.
			return IDNUtils.encodeHost(serverBindAddress.trim());
		}
	}
	
	/**
	 * Parses the port string and returns a valid port in the inclusive range [1,65535] . If port is
	 * invalid, -1 is returned.
	 */
	public static int getPort(String strPort) {
		if (StringUtils.isBlank(strPort)) {
			return -1;
		}
		else {
			try {
				int port = Integer.parseInt(strPort.trim());
				// For example, " 8080 " gives 8080, while "0", "65536" or "abc" all give -1.
				if (port > 0 && port < 65536) {
					return port;
				}
			}
			catch (NumberFormatException e) {
				// Return -1
			}
		}

		return -1;
	}
}
