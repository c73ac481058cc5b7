/*
 * Lets SocketOptions.apply(applier, target) set options on a socket type it does not know itself.
 * Integer values arrive already parsed. Buffer, linger and timeout calls are made only when those
 * options are configured.
 */
package com.talnoro.a3.ipsocket.utils;

import java.net.SocketException;

/**
 * Knows how to apply the settable socket options to an object.
 * 
 * @see SocketOptions
 * 
 * @param <T> the type of socket object
 */
public interface SocketOptionsApplier<T> {
	
	void setKeepAlive(T socket, boolean so_keepalive) throws SocketException;

	void setOOBInline(T socket, boolean oobinline) throws SocketException;
	
	void setReuseAddress(T socket, boolean so_reuseaddr) throws SocketException;

	void setTcpNoDelay(T socket, boolean tcp_nodelay) throws SocketException;

	void setReceiveBufferSize(T socket, int so_rcvbuf) throws SocketException;

	/**
	 * This is called only with so_lingerOn true, because SocketOptions skips it when linger is
	 * off.
	 */
	void setSoLinger(T socket, boolean so_lingerOn, int so_lingerValue) throws SocketException;

	void setSoTimeout(T socket, int timeout) throws SocketException;

	void setSendBufferSize(T socket, int so_sndbuf) throws SocketException;
}
