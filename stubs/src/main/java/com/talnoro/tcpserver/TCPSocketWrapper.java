/*
 * Stand-in for the host's blocking TCP server: a cached connection, its name and its expiry time
 * (-1: none); dispatched once it has been handed to a processor for its turn.
 */
package com.talnoro.tcpserver;

import java.io.IOException;
import java.net.Socket;

public class TCPSocketWrapper {

    private final Socket socket;
    private final String name;
    private final long expires;
    private boolean dispatched;

    public TCPSocketWrapper(Socket socket, String name, long expires) {
        this.socket = socket;
        this.name = name;
        this.expires = expires;
    }

    public Socket getSocket() {
        return socket;
    }

    public String getName() {
        return name;
    }

    public boolean isExpired() {
        return expires >= 0 && System.currentTimeMillis() > expires;
    }

    public boolean isDispatched() {
        return dispatched;
    }

    public void setDispatched(boolean dispatched) {
        this.dispatched = dispatched;
    }

    public void dispose() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
