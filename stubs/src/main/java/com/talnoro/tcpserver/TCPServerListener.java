/*
 * Stand-in for the host's blocking TCP server: told of each accepted connection.
 */
package com.talnoro.tcpserver;

import java.net.Socket;

public interface TCPServerListener {

    void requestAccepted(Socket socket);
}
