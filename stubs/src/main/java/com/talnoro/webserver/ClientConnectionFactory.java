/*
 * Stand-in for the host web server's factory of connection handlers.
 */
package com.talnoro.webserver;

import java.net.Socket;

public interface ClientConnectionFactory {

    ClientConnection createConnection(Socket socket);
}
