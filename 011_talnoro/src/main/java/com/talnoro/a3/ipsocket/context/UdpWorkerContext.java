/*
 * Sends replies to one remote peer through a socket it is given, normally the server's own socket,
 * paired with a sender address from a received message. It needs no setup of its own and cannot
 * receive. Its close does nothing, so the shared socket stays with the context that created it.
 */
package com.talnoro.a3.ipsocket.context;

import com.talnoro.utils.throwable.GHException;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;

/**
 * Context created in a UDP Server in order to respond to requests
 *
 */
public class UdpWorkerContext extends UdpTransportContext {

    private final DatagramSocket socket;
    private final SocketAddress remoteAddress;

    public UdpWorkerContext(final DatagramSocket socket, final SocketAddress remoteAddress) {
        this.socket = socket;
        this.remoteAddress = remoteAddress;
    }

    /**
     * Does nothing, so the shared socket stays open for the server and its other workers.
     */
    @Override
    public void close() throws GHException { }

    @Override
    protected DatagramPacket getReceivePacket() {
        // Receive fails here because a worker has no packet of its own; only the server receives.
        throw new IllegalStateException("Cannot receive on a UDP Worker Context");
    }

    @Override
    protected void doInitialise() {
        // no op. We were started with valid data
    }

    @Override
    protected DatagramSocket getSocket() {
        return socket;
    }

    @Override
    protected SocketAddress getRemoteAddress() {
        return remoteAddress;
    }
}
