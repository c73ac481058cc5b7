package com.talnoro.a3.ipsocket.netty;

import io.netty.channel.Channel;

/**
 * Interface for dispatching socket events to interested parties
 */
public interface TcpDispatcher {

	/**
	 * Callback for notifying that the socket has connected to a remote host (on the
	 * client side) or accepted a connection (on the server side). The supplied {@link Channel}
	 * can be used to read and write from the socket. Note that the exact details of a socket
	 * connection vary between client and server side, so it is expected that implementations handle
	 * each case differently.
	 * 
	 * @param channel	The current channel
	 */
	void onConnect( Channel channel );

	/**
	 * Callback for notifying that the remote End-Point has closed the socket.
	 * It is expected that implementations perform any cleanup required for this event.
	 */
	void onDisconnect();

	/**
	 * Callback for notifying that data has been received on the socket. The data
	 * will have been packetised according to the settings used to construct the
	 * {@link TcpEventHandler}. 
	 *  
	 * @param data 		The packetised data from the socket.
	 */
	void onData(byte[] data);

	/**
	 * Callback for notifying that an (Netty related) error has been thrown. The causes
	 * of the error are related to IO errors from Netty and are wrapped from the underlying
	 * exception.
	 * 
	 * @param error			The error string that was thrown
	 * @param bufferContents	The contents of the network buffer. This will always be empty for Netty Errors.
	 */
	void onInvalidData(String error, byte[] bufferContents);

}
