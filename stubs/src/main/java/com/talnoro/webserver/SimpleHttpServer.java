/*
 * Stand-in for the host's small web server: accepts connections on a port (0 = any free port) and
 * hands each socket to the factory's connection handler on its own thread. With no bind address it
 * listens on the loopback address.
 */
package com.talnoro.webserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class SimpleHttpServer {

    private final String bindAddress;
    private final int port;
    private final ClientConnectionFactory factory;
    private final boolean daemon;
    private volatile ServerSocket serverSocket;

    public SimpleHttpServer(String bindAddress, int port, ClientConnectionFactory factory) {
        this(bindAddress, port, factory, true);
    }

    public SimpleHttpServer(String bindAddress, int port, ClientConnectionFactory factory, boolean daemon) {
        this.bindAddress = bindAddress;
        this.port = port;
        this.factory = factory;
        this.daemon = daemon;
    }

    /** Binds and starts accepting; returns the port listened on (the same one while it runs). */
    public synchronized int start() throws IOException {
        if (serverSocket != null && !serverSocket.isClosed()) {
            return serverSocket.getLocalPort();
        }
        ServerSocket ss = new ServerSocket();
        try {
            InetAddress address = bindAddress == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(bindAddress);
            ss.bind(new InetSocketAddress(address, port));
        } catch (IOException e) {
            ss.close();
            throw e;
        }
        serverSocket = ss;
        Thread acceptor = new Thread(this::acceptLoop, "http-server-" + ss.getLocalPort());
        acceptor.setDaemon(daemon);
        acceptor.start();
        return ss.getLocalPort();
    }

    private void acceptLoop() {
        ServerSocket ss = serverSocket;
        while (!ss.isClosed()) {
            try {
                Socket s = ss.accept();
                Thread t = new Thread(factory.createConnection(s), "http-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    public void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    /** The address listened on, or null before a successful start. */
    public InetAddress getInetAddress() {
        return serverSocket == null ? null : serverSocket.getInetAddress();
    }

    public String getAttemptedBindAddress() {
        return (bindAddress == null ? "loopback" : bindAddress) + ":" + port;
    }
}
