package com.talnoro.tcpip.applicationmodel.compare;

/**
 * Defines constants used in matching TCP observations with TCP resource builder instances
 */
public class TCPMatcherConstants {
	/**
	 * The modeller puts its host and port values into the matcher map under these keys, and the
	 * physical resource matcher reads them back by the same keys.
	 */
	public static final String PROPERTY_HOST = "host";
	public static final String PROPERTY_PORT = "port";
}
