/*
 * Stand-in for the host's control socket server that spawned engines connect back to
 * (-controlledBy tcp://127.0.0.1:<port>/?spawnId=<id>). It listens on loopback; the wire form is
 * text lines: a client first sends its spawn id, then one message type name a line, and receives
 * messages the same way.
 */
package com.zaldarex.comms.tcp;

import com.zaldarex.comms.api.Message;
import com.zaldarex.comms.api.MessageProcessingException;
import com.zaldarex.comms.api.MessageReceiver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SocketServer {

    private static final SocketServer INSTANCE = new SocketServer();

    private final Map<String, MessageReceiver> receivers = new ConcurrentHashMap<>();
    private final Map<String, Socket> clients = new ConcurrentHashMap<>();
    private ServerSocket serverSocket;

    private SocketServer() {
    }

    public static SocketServer getInstance() {
        return INSTANCE;
    }

    public synchronized void start() throws IOException {
        if (serverSocket != null) {
            return;
        }
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "socket-server");
        t.setDaemon(true);
        t.start();
    }

    public synchronized int getPort() {
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    public void setMessageReceiver(String clientId, MessageReceiver receiver) {
        receivers.put(clientId, receiver);
    }

    /** Forgets the client; a connection it still has is closed as expected. */
    public void removeMessageReceiver(String clientId) {
        receivers.remove(clientId);
        Socket s = clients.remove(clientId);
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    public void sendMessageToClient(String clientId, Message message) throws IOException, MessageProcessingException {
        Socket s = clients.get(clientId);
        if (s == null) {
            throw new MessageProcessingException("No client connected with id " + clientId);
        }
        PrintWriter w = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
        w.println(message.getType());
    }

    private void acceptLoop() {
        while (true) {
            try {
                Socket s = serverSocket.accept();
                Thread t = new Thread(() -> serve(s), "socket-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        String id = null;
        MessageReceiver receiver = null;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            id = r.readLine();
            receiver = id == null ? null : receivers.get(id);
            if (receiver == null) {
                s.close();
                return;
            }
            clients.put(id, s);
            receiver.connectionStarted();
            PrintWriter w = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                final String type = line;
                receiver.messageReceived(new Message() {
                    @Override
                    public String getType() {
                        return type;
                    }
                }, m -> w.println(m.getType()));
            }
        } catch (IOException e) {
            // connection dropped
        }
        if (receiver != null) {
            receiver.connectionEnded(clients.remove(id) == null);
        }
    }
}
