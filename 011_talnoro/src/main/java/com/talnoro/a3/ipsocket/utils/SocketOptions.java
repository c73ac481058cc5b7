/*
 * Holds a fixed set of socket options, is built through Builder or restored from config, and
 * pushes them onto a socket. There is one apply overload each for Socket, ServerSocket and
 * DatagramSocket, and a generic one that hands every option to a SocketOptionsApplier. Boolean
 * options are always applied. Buffer sizes, timeout and linger time are kept as text and are
 * parsed only when applied, so a bad value shows up as a SocketException at apply time, not at
 * build time.
 */
package com.talnoro.a3.ipsocket.utils;

import com.talnoro.utils.PairValue;

import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.text.MessageFormat;

import javax.net.ssl.SSLSocket;

import org.apache.commons.lang.StringUtils;

public class SocketOptions {

	/**
	 * Every setter returns the builder for chaining. Each Integer overload turns null into a null
	 * string and a number into its decimal text, so both forms end in the same String field.
	 */
	public static class Builder {
		private boolean so_keepalive;
		private boolean oobinline;
		private String so_rcvbuf;
		private boolean so_reuseaddr;
		private String so_sndbuf;
		private PairValue<Boolean, String> so_linger;
		private String so_timeout;
		private boolean tcp_nodelay;

		public Builder so_keepalive(boolean flag) {
			so_keepalive = flag;
			return this;
		}
		
		public Builder oobinline(boolean flag) {
			oobinline = flag;
			return this;
		}

		public Builder so_rcvbuf(Integer buffersize) {
			return so_rcvbuf(buffersize == null ? null : buffersize.toString());
		}

		public Builder so_reuseaddr(boolean flag) {
			so_reuseaddr = flag;
			return this;
		}

		public Builder so_linger(boolean flag, Integer lingerTime) {
			return so_linger(flag, lingerTime == null ? null : lingerTime.toString());
		}

		public Builder so_timeout(Integer timeout) {
			return so_timeout(timeout == null ? null : timeout.toString());
		}

		public Builder so_sndbuf(Integer buffersize) {
			return so_sndbuf(buffersize == null ? null : buffersize.toString());
		}

		public Builder tcp_nodelay(boolean flag) {
			tcp_nodelay = flag;
			return this;
		}

		public Builder so_sndbuf(String buffersize) {
			so_sndbuf = buffersize;
			return this;
		}

		public Builder so_rcvbuf(String buffersize) {
			so_rcvbuf = buffersize;
			return this;
		}

		public Builder so_timeout(String timeout) {
			so_timeout = timeout;
			return this;
		}

		public Builder so_linger(boolean flag, String lingerTime) {
			so_linger = PairValue.of(flag, lingerTime);
			return this;
		}

		/**
		 * The current field values are copied into a new SocketOptions, so changing the builder
		 * afterwards does not affect instances already built.
		 */
		public SocketOptions build() {
			return new SocketOptions(this);
		}
	}

	public static Builder builder() {
		return new Builder();
	}

	private final boolean so_keepalive;
	private final boolean oobinline;
	private final String so_rcvbuf;
	private final boolean so_reuseaddr;
	private final String so_sndbuf;
	private final PairValue<Boolean, String> so_linger;
	private final String so_timeout;
	private final boolean tcp_nodelay;

	private SocketOptions(Builder builder) {
		so_keepalive = builder.so_keepalive;
		oobinline = builder.oobinline;
		so_rcvbuf = builder.so_rcvbuf;
		so_reuseaddr = builder.so_reuseaddr;
		so_sndbuf = builder.so_sndbuf;
		so_linger = builder.so_linger;
		so_timeout = builder.so_timeout;
		tcp_nodelay = builder.tcp_nodelay;
	}

	/**
	 * String options are applied only when non-blank, so an unset value leaves the socket's own
	 * default in place. Linger is applied only when its flag is true.
	 */
	public void apply(Socket s) throws SocketException {
		s.setKeepAlive(so_keepalive);
		
		// OOB inline is not set on SSL sockets
		if (! (s instanceof SSLSocket)){
			// SSL sockets are skipped here because they may reject this call.
			s.setOOBInline(oobinline);
		}
		
		s.setReuseAddress(so_reuseaddr);
		s.setTcpNoDelay(tcp_nodelay);
		if (!StringUtils.isBlank(so_rcvbuf)) {
			s.setReceiveBufferSize(getRcvbufValue());
		}
		
		if (so_linger != null && so_linger.getFirst()) {
			s.setSoLinger(true, getLingerValue());
		}
		
		if (!StringUtils.isBlank(so_timeout)) {
			s.setSoTimeout(getTimeoutValue());
		}
		
		if (!StringUtils.isBlank(so_sndbuf)) {
			s.setSendBufferSize(getSndbufValue());
		}
	}

	/**
	 * Only reuse-address, receive buffer and timeout are applied, because keep-alive, OOB,
	 * no-delay, send buffer and linger do not apply to a listening socket.
	 */
	public void apply(ServerSocket s) throws SocketException {
		s.setReuseAddress(so_reuseaddr);
		
		if (!StringUtils.isBlank(so_rcvbuf)) {
			s.setReceiveBufferSize(getRcvbufValue());
		}
		
		if (!StringUtils.isBlank(so_timeout)) {
			s.setSoTimeout(getTimeoutValue());
		}
	}

	/**
	 * Datagram sockets receive reuse-address, both buffer sizes and timeout, but none of the
	 * TCP-only options.
	 */
	public void apply(DatagramSocket s) throws SocketException {
		s.setReuseAddress(so_reuseaddr);
		
		if (!StringUtils.isBlank(so_rcvbuf)) {
			s.setReceiveBufferSize(getRcvbufValue());
		}
		
		if (!StringUtils.isBlank(so_timeout)) {
			s.setSoTimeout(getTimeoutValue());
		}
		
		if (!StringUtils.isBlank(so_sndbuf)) {
			s.setSendBufferSize(getSndbufValue());
		}
	}

	/**
	 * Unlike apply(Socket), this always passes OOB inline, whatever the socket type. The applier
	 * decides what each call does on its target.
	 */
	public <T> void apply(SocketOptionsApplier<T> o, T socketObject) throws SocketException {
		o.setKeepAlive(socketObject, so_keepalive);
		o.setOOBInline(socketObject, oobinline);
		o.setReuseAddress(socketObject, so_reuseaddr);
		o.setTcpNoDelay(socketObject, tcp_nodelay);
		if (!StringUtils.isBlank(so_rcvbuf)) {
			o.setReceiveBufferSize(socketObject, getRcvbufValue());
		}
		if (so_linger != null && so_linger.getFirst()) {
			o.setSoLinger(socketObject, true, getLingerValue());
		}
		if (!StringUtils.isBlank(so_timeout)) {
			o.setSoTimeout(socketObject, getTimeoutValue());
		}
		if (!StringUtils.isBlank(so_sndbuf)) {
			o.setSendBufferSize(socketObject, getSndbufValue());
		}
	}

	public boolean so_keepalive() {
		return so_keepalive;
	}
	
	public boolean oobinline() {
		return oobinline;
	}

	public boolean so_reuseaddr() {
		return so_reuseaddr;
	}

	public boolean tcp_nodelay() {
		return tcp_nodelay;
	}

	public String so_rcvbuf() {
		return so_rcvbuf;
	}

	public String so_sndbuf() {
		return so_sndbuf;
	}

	/**
	 * When linger was never set on the builder, it counts as off.
	 */
	public boolean isSo_linger() {
		if (so_linger == null) {
			return false;
		}
		return so_linger.getFirst();
	}

	public String so_linger() {
		if (so_linger == null) {
			return null;
		}
		return so_linger.getSecond();
	}

	public String so_timeout() {
		return so_timeout;
	}

	private int getTimeoutValue() throws SocketException {
		return getIntValue("SO_TIMEOUT", so_timeout);
	}

	private int getLingerValue() throws SocketException {
		// This is reached only after the linger flag has been found true, and the linger time text
		// then has to parse as an int.
		return getIntValue("SO_LINGER", so_linger.getSecond());
	}

	private int getSndbufValue() throws SocketException {
		return getIntValue("SO_SNDBUF", so_sndbuf);
	}

	private int getRcvbufValue() throws SocketException {
		return getIntValue("SO_RCVBUF", so_rcvbuf);
	}

	/**
	 * The text is trimmed and then parsed, so " 500 " gives 500. "abc" for SO_TIMEOUT throws a
	 * SocketException reading "abc is not a valid value for SO_TIMEOUT".
	 */
	private static int getIntValue(String option, String value) throws SocketException {
		try {
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e) {
			throw new SocketException(MessageFormat.format("{0} is not a valid value for {1}", value, option));
		}
	}
}
