/*
 * Stand-in for the host's packet-capture library (libpcap through native code, not here): capture
 * cannot start, and says so.
 */
package com.talnoro.packetcapture;

import com.talnoro.utils.throwable.SubscriberException;

import java.util.ArrayList;
import java.util.List;

public class TCPPacketHandler {

    public static boolean s_debug = false;

    private final String device;
    private final List<TCPPacketHandlerListener> listeners = new ArrayList<>();

    public TCPPacketHandler(String device, Object filter, String host, int port, int snapLength, Object options) {
        this.device = device;
    }

    public void addHandlerListener(TCPPacketHandlerListener listener) {
        listeners.add(listener);
    }

    public void startListening() throws SubscriberException {
        throw new SubscriberException("Packet capture is not available on device '" + device + "'");
    }

    public void startProcessing() throws SubscriberException {
        throw new SubscriberException("Packet capture is not available on device '" + device + "'");
    }

    public void stopProcessing() {
    }

    public void stopListening() {
    }
}
