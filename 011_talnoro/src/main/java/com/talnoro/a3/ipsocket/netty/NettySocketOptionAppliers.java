/*
 * Holds two SocketOptionsApplier instances that map generic socket settings onto a Netty
 * ServerBootstrap. Netty reads option values when the bootstrap binds and child options as each
 * connection is accepted, so these must be applied before binding. Some settings are ignored, and
 * linger is set only when its flag is true. The private constructor prevents instances.
 */
package com.talnoro.a3.ipsocket.netty;

import com.talnoro.a3.ipsocket.utils.SocketOptionsApplier;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelOption;

import java.net.SocketException;

public class NettySocketOptionAppliers {

	/**
	 * Applies settings to the listening channel through option. Keep-alive, OOB inline and TCP
	 * no-delay are accepted and ignored here.
	 */
	public static final SocketOptionsApplier<ServerBootstrap> SERVER_SOCKET_APPLIER = 
			new SocketOptionsApplier<ServerBootstrap> () {

				@Override
				public void setKeepAlive(ServerBootstrap socketObject, boolean so_keepalive) throws SocketException {
					// do nothing
				}

				@Override
				public void setOOBInline(ServerBootstrap socketObject,	boolean oobinline) throws SocketException {
					// do nothing
				}

				@Override
				public void setReuseAddress(ServerBootstrap socketObject,boolean so_reuseaddr) throws SocketException {
					socketObject.option(ChannelOption.SO_REUSEADDR, so_reuseaddr);
				}

				@Override
				public void setTcpNoDelay(ServerBootstrap socketObject, boolean tcp_nodelay) throws SocketException {
					// do nothing
				}

				@Override
				public void setReceiveBufferSize(ServerBootstrap socketObject,int rcvbufValue) throws SocketException {
					socketObject.option(ChannelOption.SO_RCVBUF, rcvbufValue);
				}

				// When b is false nothing is set, so the bootstrap keeps its default linger
				// instead of having linger switched off explicitly.
				@Override
				public void setSoLinger(ServerBootstrap socketObject, boolean b, int lingerValue) throws SocketException {
					if (b) {
						socketObject.option(ChannelOption.SO_LINGER, lingerValue);
					}
				}

				@Override
				public void setSoTimeout(ServerBootstrap socketObject, int timeoutValue) throws SocketException {
					socketObject.option(ChannelOption.SO_TIMEOUT, timeoutValue);
				}

				@Override
				public void setSendBufferSize(ServerBootstrap socketObject,	int sndbufValue) throws SocketException {
					socketObject.option(ChannelOption.SO_SNDBUF, sndbufValue);
				}
			};

	/**
	 * Applies settings through childOption, so they reach every accepted connection rather than
	 * the listener. Only OOB inline is ignored.
	 */
	public static final SocketOptionsApplier<ServerBootstrap> ACCEPTED_SOCKET_APPLIER = 
			new SocketOptionsApplier<ServerBootstrap> () {

				@Override
				public void setKeepAlive(ServerBootstrap socketObject, boolean so_keepalive) throws SocketException {
					socketObject.childOption(ChannelOption.SO_KEEPALIVE, so_keepalive);
				}

				@Override
				public void setOOBInline(ServerBootstrap socketObject,	boolean oobinline) throws SocketException {
					// do nothing
				}

				@Override
				public void setReuseAddress(ServerBootstrap socketObject,boolean so_reuseaddr) throws SocketException {
					socketObject.childOption(ChannelOption.SO_REUSEADDR, so_reuseaddr);
				}

				@Override
				public void setTcpNoDelay(ServerBootstrap socketObject, boolean tcp_nodelay) throws SocketException {
					socketObject.childOption(ChannelOption.TCP_NODELAY, tcp_nodelay);				}

				@Override
				public void setReceiveBufferSize(ServerBootstrap socketObject,int rcvbufValue) throws SocketException {
					socketObject.childOption(ChannelOption.SO_RCVBUF, rcvbufValue);
				}

				// As for the listening socket, a false flag leaves linger at the bootstrap
				// default.
				@Override
				public void setSoLinger(ServerBootstrap socketObject, boolean b, int lingerValue) throws SocketException {
					if (b) {
						socketObject.childOption(ChannelOption.SO_LINGER, lingerValue);
					}
				}

				@Override
				public void setSoTimeout(ServerBootstrap socketObject, int timeoutValue) throws SocketException {
					socketObject.childOption(ChannelOption.SO_TIMEOUT, timeoutValue);
				}

				@Override
				public void setSendBufferSize(ServerBootstrap socketObject,	int sndbufValue) throws SocketException {
					socketObject.childOption(ChannelOption.SO_SNDBUF, sndbufValue);
				}
			};

			private NettySocketOptionAppliers() {} // category utility class

}
