/*
 * Socket cache whose only change to TCPSocketCache is to build IPTransportSocketWrapper entries,
 * so disposing a cached socket closes it.
 */
package com.talnoro.a3.ipsocket.server;

import com.talnoro.tcpserver.TCPSocketCache;
import com.talnoro.tcpserver.TCPSocketWrapper;

import java.net.Socket;

public class IPTransportSocketCache extends TCPSocketCache {

    @Override
    protected TCPSocketWrapper createSocketWrapper(Socket so, String name, long newLimit) {
        return new IPTransportSocketWrapper(so, name, newLimit);
    }

}
