/*
 * Acts as a unicast UDP client for UdpTransportContext. doInitialise() binds a local socket,
 * applies the socket options, resolves the fixed remote host and port, and creates the receive
 * packet. The base class then reaches these through the three getters.
 */
package com.talnoro.a3.ipsocket.context;

import com.talnoro.a3.ipsocket.utils.SocketOptions;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;

public class UdpClientContext extends UdpTransportContext {

    private static final String ERROR_MESSAGE = "Failed to bind {0}, cause: {1}";

    private final String host;
    private final int port;
    private final SocketOptions socketOptions;
    private final String clientBindHost;
    private final int clientPort;
    
    private DatagramSocket socket;
    private SocketAddress remoteAddress;
    private DatagramPacket receivePacket;
    
    public UdpClientContext(final String host, final int port, final SocketOptions socketOptions, final String clientBindHost, final int clientPort) {
        this.host = host;
        this.port = port;
        this.socketOptions = socketOptions;
        this.clientBindHost = clientBindHost;
        this.clientPort = clientPort;
    }

    @Override
    protected void doInitialise() throws SocketException, UnknownHostException {
        socket = bindSocket();
        
        socketOptions.apply( socket );
        
        // InetSocketAddress tries to resolve the host here; a name that cannot be resolved gives
        // an unresolved address instead of an exception.
        remoteAddress = new InetSocketAddress( host, port );
        receivePacket = createReceivePacket();
    }

    /**
     * Chooses among four binds. A non-blank host is bound to that host, and a blank one to the
     * wildcard address. A clientPort of zero or less means an ephemeral port: a blank host with
     * port 0 calls new DatagramSocket().
     */
    private DatagramSocket bindSocket() throws SocketException {
        if ( StringUtils.isNotBlank( clientBindHost ) ) {
            try {
                if( clientPort > 0 ) {
                    return new DatagramSocket( new InetSocketAddress( clientBindHost, clientPort ) );
                }
                return new DatagramSocket( new InetSocketAddress( clientBindHost, 0 ) );
            }
            catch ( final SocketException e ) {
                // The cause is rewrapped with its bind target, such as "Failed to bind myhost:0,
                // cause: ...", so the failing endpoint shows in the message.
                throw new SocketException( MessageFormat.format( ERROR_MESSAGE, clientBindHost + ":" + clientPort, e.toString () ) );
            }
        }
        else {
            try {
                // null bind address
                if( clientPort > 0 ) {
                    return new DatagramSocket( clientPort );
                }
                return new DatagramSocket();
            }
            catch ( final SocketException e ) {
                throw new SocketException( MessageFormat.format( ERROR_MESSAGE, ":" + clientPort, e.toString () ) );
            }

        }
    }
    
    @Override
    public DatagramSocket getSocket() {
        return this.socket;
    }

    @Override
    protected SocketAddress getRemoteAddress() {
        return remoteAddress;
    }

    @Override
    protected DatagramPacket getReceivePacket() {
        return receivePacket;
    }

}
