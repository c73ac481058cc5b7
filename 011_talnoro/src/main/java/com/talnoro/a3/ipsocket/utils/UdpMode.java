/*
 * Chooses between single-host UDP traffic and a multicast group.
 */
package com.talnoro.a3.ipsocket.utils;

public enum UdpMode {
	UNICAST,
	MULTICAST;
}
