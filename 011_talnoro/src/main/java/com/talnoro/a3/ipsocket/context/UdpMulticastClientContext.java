/*
 * Joins a UDP multicast group as a client. doInitialise() resolves the group, creates an unbound
 * multicast socket, applies the options, binds the port on the wildcard address and joins the
 * group. The group and port also serve as the remote address, so sends go to the group. close()
 * leaves the group before the base class closes the socket.
 */
package com.talnoro.a3.ipsocket.context;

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

public class UdpMulticastClientContext extends UdpTransportContext {

    private static final Logger LOG = Logger.getLogger(UdpMulticastClientContext.class.getName());

    private final String group;
    private final int port;
    private final SocketOptions socketOptions;

    private InetAddress groupAddress;
    private MulticastSocket socket;
    private DatagramPacket receivePacket;
    private SocketAddress remoteAddress;

    public UdpMulticastClientContext(final String group, final int port, final SocketOptions socketOptions) {
        this.group = group;
        this.port = port;
        this.socketOptions = socketOptions;
    }

    @Override
    public synchronized void close() throws GHException {
        // A failure to leave the group is only logged, so that super.close() still runs.
        try {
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
        // The socket was created unbound so that options applied here are in place before the
        // bind, which matters for settings such as address reuse.
        socketOptions.apply( socket );

        // Binds the port on the wildcard address, so datagrams for that port arrive on any
        // interface.
        socket.bind(new InetSocketAddress(port));
        
        socket.joinGroup(groupAddress);
       
        // Replies and sends go to the group and port, not to any single member.
        remoteAddress = new InetSocketAddress( group, port );
        receivePacket = createReceivePacket();
    }
    
    @Override
    protected DatagramSocket getSocket() {
        return this.socket;
    }

    @Override
    protected SocketAddress getRemoteAddress() {
        return this.remoteAddress;
    }

    @Override
    protected DatagramPacket getReceivePacket() {
        return this.receivePacket;
    }
}
