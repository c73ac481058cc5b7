/*
 * Stand-in for the host's blocking TCP server: serves one accepted connection on its own thread.
 */
package com.talnoro.tcpserver;

import java.net.Socket;

public abstract class TCPWorker {

    /** Runs processSocket on a new thread. */
    public void execute(Socket socket, TCPSocketCache sockets, long expires) {
        Thread thread = new Thread(() -> processSocket(socket, sockets, expires),
                "TCPWorker " + socket.getRemoteSocketAddress());
        thread.setDaemon(true);
        thread.start();
    }

    /** Reads the connection until it ends. */
    protected abstract void processSocket(Socket socket, TCPSocketCache sockets, long expires);

    /** Called by processSocket once it is ready to read. */
    protected void workerStarted() {
    }
}
