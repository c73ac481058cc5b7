/*
 * Listens for UDP datagrams on a local port and hands each sender off to a worker context for
 * replies. The base class's initialise runs doInitialise only once; it creates the socket, applies
 * the configured socket options and allocates the single receive packet that every receive on this
 * context shares. Each spawned worker sends through this same socket, addressed to the sender
 * recorded on the message that started the exchange.
 */
package com.talnoro.a3.ipsocket.context;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.ipsocket.utils.SocketOptions;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.commons.lang.StringUtils;

public class UdpServerContext extends UdpTransportContext {

    private final String bindAddress;
    private final int port;
    private final SocketOptions socketOptions;

    private DatagramSocket socket;
    private DatagramPacket receivePacket;

    public UdpServerContext(final String bindAddress, final int port, final SocketOptions socketOptions) {
        this.bindAddress = bindAddress;
        this.port = port;

        this.socketOptions = socketOptions;
    }

    @Override
    protected void doInitialise() throws SocketException, UnknownHostException {
        // A null or blank bind address binds the port on all local addresses; otherwise the name
        // is resolved first, so a name that cannot be resolved ends initialisation with
        // UnknownHostException.
        final SocketAddress localAddress;
        if (!StringUtils.isBlank(bindAddress)) {
            localAddress = new InetSocketAddress(InetAddress.getByName(bindAddress), port);

        } else {
            localAddress = new InetSocketAddress(port);
        }

        socket = new DatagramSocket((SocketAddress) null);
        socketOptions.apply(socket);
        socket.bind(localAddress);
        receivePacket = createReceivePacket();
    }

    @Override
    protected DatagramSocket getSocket() {
        return socket;
    }

    @Override
    protected SocketAddress getRemoteAddress() {
        // A server has no fixed peer, so any send made directly on this context ends here with an
        // exception; replies go through a worker from createSpawnedContextFor.
        throw new IllegalStateException("UDP Server Contexts do not have an associated remote address");
    }

    @Override
    public boolean canOpen() {
        return false;
    }

    @Override
    public TransportContext createSpawnedContextFor(final A3Message initialMessage) {
        // The reply address is the one that receive stores on every message, so the initial
        // message must have come from a receive on this context.
        return new UdpWorkerContext(socket, (SocketAddress) initialMessage.getProperty(REPLY_SOCKET_ADDRESS_PROPERTY));
    }

    @Override
    protected DatagramPacket getReceivePacket() {
        return receivePacket;
    }
}
