/*
 * Stand-in for the vendor connect API's connection: one TCP socket to the server, opened on first
 * use and kept open (persistent socket) for the interactions made from it.
 */
package com.ibm.ims.connect;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens one TCP socket to the factory's host and port, reopening only when none is open; connect()
 * waits up to 60000 ms, a failed connect leaves no socket, and disconnect always clears it.
 */
public class Connection {

    final ConnectionFactory factory;
    private Socket socket;

    Connection(ConnectionFactory factory) {
        this.factory = factory;
    }

    public synchronized void connect() throws ImsConnectApiException {
        connect(60000);
    }

    synchronized Socket connect(int timeout) throws ImsConnectApiException {
        if (socket == null || socket.isClosed()) {
            try {
                socket = new Socket();
                socket.connect(new InetSocketAddress(factory.hostName, factory.portNumber), timeout);
            } catch (IOException e) {
                socket = null;
                throw new ImsConnectCommunicationException("HWSSOC0", "Cannot connect to " + factory.hostName + ":"
                        + factory.portNumber + ": " + e.getMessage(), e);
            }
        }
        return socket;
    }

    public synchronized void disconnect() throws ImsConnectApiException {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            throw new ImsConnectApiException(e.getMessage(), e);
        } finally {
            socket = null;
        }
    }

    public TmInteraction createInteraction() throws ImsConnectApiException {
        return new TmInteraction(this);
    }
}
