/*
 * Cache entry wrapper whose dispose closes the wrapped socket and swallows any exception, so
 * disposal never passes a failure to the caller.
 */
package com.talnoro.a3.ipsocket.server;

import com.talnoro.tcpserver.TCPSocketWrapper;

import java.net.Socket;

public class IPTransportSocketWrapper extends TCPSocketWrapper  {

    public IPTransportSocketWrapper(Socket so, String name, long newLimit) {
        super(so, name, newLimit);
    }

    @Override
    public void dispose() {
        try {
            getSocket().close();
        }
        catch (Exception e) {
            //Ignore
        }
    }
}
