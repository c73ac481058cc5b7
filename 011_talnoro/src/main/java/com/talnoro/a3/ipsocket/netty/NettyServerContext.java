/*
 * A server-side transport context with two uses that exclude each other. prepare starts the server
 * and registers the calling thread as an accepting thread. open blocks the caller until the server
 * hands over the next connection's ChannelServices. Listener and publish calls go to that
 * ChannelServices, so they depend on open having returned. close undoes whichever path ran.
 */
package com.talnoro.a3.ipsocket.netty;

import com.talnoro.a3.a3core.AbstractTransportContext;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.ipsocket.context.IPContextListener;
import com.talnoro.a3.ipsocket.context.IpContextMethods;
import com.talnoro.a3.ipsocket.utils.TcpHeaderMessageUtils;
import com.talnoro.a3.packetiser.Packetiser;
import com.talnoro.utils.throwable.GHException;

public class NettyServerContext extends AbstractTransportContext implements IpContextMethods {

	private final Server server;

	private boolean connected;
	private Thread prepareThread;
	private Thread openingThread;
	private ChannelServices channelServices;

	NettyServerContext(Server server) {
		this.server = server;
	}

	/**
	 * Can succeed only once and never after open. The connected flag makes connect start the
	 * server only once per context.
	 */
	public void prepare() throws GHException {
		if (this.prepareThread != null) {
			throw new GHException("Context has already been prepared");
		}
		if (this.openingThread != null) {
			throw new GHException("Context has been opened so cannot be prepared");
		}
		connect();
		this.prepareThread = Thread.currentThread();
		this.server.addAcceptingThread(this.prepareThread);
	}

	/**
	 * A repeated open returns at once. openingThread is set before blocking so that cancelOpen can
	 * interrupt the wait. An interrupt clears it again, so open can be retried.
	 */
	@Override
	public void open() throws GHException {
		if (this.prepareThread != null) {
			throw new GHException("Context has been prepared and so cannot be opened");
		}
		if (this.openingThread != null) {
			return;
		}
		this.openingThread = Thread.currentThread();
		try {
			channelServices = server.nextConnection();
		} catch (InterruptedException ie) {
			this.openingThread = null;
			throw new GHException(ie.getLocalizedMessage());
		}
	}

	/**
	 * True as soon as open has started, even while it is still waiting for a connection.
	 */
	public boolean isOpen() {
		if (this.openingThread != null) {
			return true;
		}
		return false;
	}

	@Override
	public void cancelOpen() {
		super.cancelOpen();
		Thread opening = this.openingThread;
		if (opening != null) {
			opening.interrupt();
		}
	}

	@Override
	public void close() throws GHException {
		if (prepareThread != null) {
			disconnect();
			this.server.removeAcceptingThread(this.prepareThread);
		}
		if (channelServices != null) {
			channelServices.dispose();
		}
	}

	private void disconnect() {
		if (this.connected) {
			this.server.close();
			this.connected = false;
		}
	}

	private void connect() {
		if (!this.connected) {
			this.server.open();
			this.connected = true;
		}
	}

	@Override
	public void addIPContextListener(IPContextListener listener) {
		this.channelServices.addIPContextListener(listener);
	}

	@Override
	public void removeIPContextListener(IPContextListener listener) {
		this.channelServices.removeIPContextListener(listener);
	}

	@Override
	public void prepareContextForSend(Message header) throws GHException {
	}

	/**
	 * The data is written first, and the channel is closed afterwards only if the header asks to
	 * disconnect after sending. Packetiser failures are wrapped in GHException.
	 */
	@Override
	public void publish(Message header, byte[] data) throws GHException {
		try {
			channelServices.publish(data);
			if (TcpHeaderMessageUtils.getDisconnectAfterSend(header)) {
				channelServices.forceChannelClose();
			}
		} catch (Packetiser.PacketiserProcessingException e) {
			throw new GHException(e);
		}
	}

}
