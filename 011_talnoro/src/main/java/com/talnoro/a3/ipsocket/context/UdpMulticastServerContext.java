/*
 * Receives UDP multicast traffic as a server, without a fixed remote endpoint. doInitialise()
 * binds the port on the wildcard address, with the options applied before the bind, and joins the
 * group. canOpen() is false, and replies go through worker contexts spawned per message that share
 * this socket. close() leaves the group, then lets the base class close the socket.
 */
package com.talnoro.a3.ipsocket.context;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.ipsocket.utils.SocketOptions;
import com.talnoro.utils.throwable.GHException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UdpMulticastServerContext extends UdpTransportContext {

    private static final Logger LOG = Logger.getLogger(UdpMulticastServerContext.class.getName());

    private final String group;
    private final int port;
    private final SocketOptions socketOptions;

    private InetAddress groupAddress;
    private MulticastSocket socket;
    private DatagramPacket receivePacket;

    public UdpMulticastServerContext(final String group, final int port, final SocketOptions socketOptions) {
        this.group = group;
        this.port = port;
        this.socketOptions = socketOptions;
    }

    @Override
    public synchronized void close() throws GHException {
        try {
            // A failure to leave the group is logged, so the base close still runs.
            if (socket != null) {
                socket.leaveGroup(groupAddress);
            }
        } catch (IOException e) {
            LOG.log(Level.WARNING, null, e);
        }
        super.close();
    }

    @Override
    protected void doInitialise() throws IOException {
        groupAddress = InetAddress.getByName(group);
        // Throws UnknownHostException if the group can't be resolved
        
        socket = new MulticastSocket(null);
        socketOptions.apply( socket );

        socket.bind(new InetSocketAddress(port));
        
        socket.joinGroup(groupAddress);
       
        receivePacket = createReceivePacket();
    }

    @Override
    protected DatagramSocket getSocket() {
        return this.socket;
    }

    @Override
    protected SocketAddress getRemoteAddress() {
        // Only the worker contexts it spawns have a remote address to send to.
        throw new IllegalStateException("UDP Server Contexts do not have an associated remote address");
    }

    @Override
    protected DatagramPacket getReceivePacket() {
        return this.receivePacket;
    }
    
    public boolean canOpen() {
        // Always false: this context is not opened directly as a sending endpoint.
        return false;
    }

    public TransportContext createSpawnedContextFor(A3Message message) {
        // The worker reuses this socket and replies to the message's "replyaddress" property. A
        // value that is not a SocketAddress fails the cast, and a null value is passed through
        // unchanged.
        return new UdpMulticastWorkerContext(socket, (SocketAddress) message.getProperty("replyaddress"));
    }
}
