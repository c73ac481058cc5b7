/*
 * Stand-in for the host's packet-capture library (libpcap through native code, not here). A
 * handler that is listening is told of each TCP connection to its host and port that is seen on
 * the capture wire. No network device is read: the wire is capture(...), which whoever plays the
 * network calls with the bytes each side of a connection sent.
 */
package com.talnoro.packetcapture;

import com.talnoro.utils.throwable.SubscriberException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TCPPacketHandler {

    public static boolean s_debug = false;

    private static final List<TCPPacketHandler> s_listening = new CopyOnWriteArrayList<>();

    private final String device;
    private final String host;
    private final int port;
    private final List<TCPPacketHandlerListener> listeners = new ArrayList<>();

    public TCPPacketHandler(String device, Object filter, String host, int port, int snapLength, Object options) {
        this.device = device;
        this.host = host;
        this.port = port;
    }

    public void addHandlerListener(TCPPacketHandlerListener listener) {
        listeners.add(listener);
    }

    public void startListening() throws SubscriberException {
        s_listening.add(this);
    }

    public void startProcessing() throws SubscriberException {
    }

    public void stopProcessing() {
    }

    public void stopListening() {
        s_listening.remove(this);
    }

    /**
     * A connection from client to host:port seen on the wire at time: each listening handler
     * filtering on that host and port gets its two streams. Answers how many handlers took it.
     */
    public static int capture(String client, String host, int port, long time, byte[] fromClient, byte[] toClient) {
        int n = 0;
        for (TCPPacketHandler h : s_listening) {
            if (h.port == port && h.host.equalsIgnoreCase(host)) {
                for (TCPPacketHandlerListener l : h.listeners) {
                    l.tcpConnectionStarted(TCPBufferedDataStream.of(fromClient, time), TCPBufferedDataStream.of(toClient, time),
                            client + " -> " + host + ":" + port + " on '" + h.device + "'");
                }
                n++;
            }
        }
        return n;
    }
}
