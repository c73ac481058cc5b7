/*
 * Stand-in for the host's blocking TCP server: an accept loop on its own thread over a
 * ServerSocket (an SSL one when a factory is set), handing each connection to the listeners.
 */
package com.talnoro.tcpserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

public class TCPServer {

    /** Told of the server socket before it binds, to set its options. */
    public interface SocketCreationCallback {

        void socketCreated(ServerSocket serverSocket) throws SocketException;
    }

    private final boolean daemon;
    private final SocketCreationCallback callback;
    private final List<TCPServerListener> listeners = new CopyOnWriteArrayList<>();
    private SSLServerSocketFactory sslFactory;
    private boolean needClientAuth;
    private volatile ServerSocket serverSocket;

    /** daemon: whether the accept thread is a daemon thread. */
    public TCPServer(boolean daemon, SocketCreationCallback callback) {
        this.daemon = daemon;
        this.callback = callback;
    }

    public void addTCPServerListener(TCPServerListener listener) {
        listeners.add(listener);
    }

    public void setServerSocketFactory(SSLServerSocketFactory factory) {
        sslFactory = factory;
    }

    public void setNeedClientAuth(boolean need) {
        needClientAuth = need;
    }

    /** Binds to bindAddress (null: all) and port (0: any) and starts accepting; scheme is only a label. */
    public synchronized void start(String bindAddress, int port, String scheme) throws IOException {
        ServerSocket socket = sslFactory != null ? sslFactory.createServerSocket() : new ServerSocket();
        if (socket instanceof SSLServerSocket) {
            ((SSLServerSocket) socket).setNeedClientAuth(needClientAuth);
        }
        if (callback != null) {
            callback.socketCreated(socket);
        }
        socket.bind(bindAddress == null || bindAddress.isBlank() ? new InetSocketAddress(port)
                : new InetSocketAddress(InetAddress.getByName(bindAddress), port));
        serverSocket = socket;
        Thread accept = new Thread(() -> acceptLoop(socket), "TCPServer " + scheme + " :" + socket.getLocalPort());
        accept.setDaemon(daemon);
        accept.start();
    }

    private void acceptLoop(ServerSocket socket) {
        while (!socket.isClosed()) {
            try {
                Socket accepted = socket.accept();
                for (TCPServerListener listener : listeners) {
                    listener.requestAccepted(accepted);
                }
            } catch (IOException e) {
                // closed by stop(), or a failed accept: the loop checks the socket
            }
        }
    }

    public boolean isRunning() {
        ServerSocket socket = serverSocket;
        return socket != null && !socket.isClosed();
    }

    /** The bound port, or -1. */
    public int getLocalPort() {
        ServerSocket socket = serverSocket;
        return socket == null ? -1 : socket.getLocalPort();
    }

    public synchronized void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
