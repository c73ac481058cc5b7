/*
 * Sends on a multicast socket owned by a UdpMulticastServerContext to one reply address. It does
 * no setup of its own, does not close the shared socket and cannot receive.
 */
package com.talnoro.a3.ipsocket.context;

import com.talnoro.utils.throwable.GHException;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.MulticastSocket;
import java.net.SocketAddress;

/**
 *  A worker context that sends on a given socket to a given remote address.
 */
public class UdpMulticastWorkerContext extends UdpTransportContext {
    private final MulticastSocket socket;
    private final SocketAddress remoteAddress;

    public UdpMulticastWorkerContext(final MulticastSocket socket, final SocketAddress replyAddress) {
        this.socket = socket;
        this.remoteAddress = replyAddress;
    }

    /**
     * Left empty so that closing one worker does not close the socket shared with the server
     * context and with other workers.
     */
    @Override
    public synchronized void close() throws GHException {/* do nothing - parent will close */}
    
    @Override
    protected void doInitialise() {/*do nothing, the socket is supplied*/}

    @Override
    protected DatagramSocket getSocket() {
        return socket;
    }

    @Override
    protected SocketAddress getRemoteAddress() {
        return remoteAddress;
    }

    @Override
    protected DatagramPacket getReceivePacket() {
        // Receiving is left to the owning server context, so any attempt to receive here fails at
        // once.
        throw new IllegalStateException("Cannot receive on a UDP Worker Context");
    }
}
