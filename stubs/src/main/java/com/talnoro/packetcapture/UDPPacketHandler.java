/*
 * Stand-in for the host's packet-capture library for UDP (libpcap through native code, not here).
 * A started handler is told of each datagram seen on the capture wire between its remote address
 * and port (and, when given, its local address and port). No network device is read: the wire is
 * capture(...), which whoever plays the network calls with each datagram.
 */
package com.talnoro.packetcapture;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UDPPacketHandler {

    /** Told of each captured datagram; TO_REMOTE: sent to the remote address, FROM_REMOTE: sent by it. */
    public interface DataHandler {

        enum Direction {
            TO_REMOTE, FROM_REMOTE
        }

        void onData(Direction direction, Date timestamp, byte[] data, String srcHost, int srcPort, String dstHost, int dstPort);

        void onException(Throwable e);
    }

    private static final List<UDPPacketHandler> s_started = new CopyOnWriteArrayList<>();

    private final DataHandler handler;
    private final InetAddress remote;
    private final String remotePort;
    private final InetAddress local;
    private final String localPort;

    public UDPPacketHandler(DataHandler handler, String device, InetAddress remote, String remotePort) {
        this(handler, device, remote, remotePort, null, null);
    }

    public UDPPacketHandler(DataHandler handler, String device, InetAddress remote, String remotePort, InetAddress local,
            String localPort) {
        this.handler = handler;
        this.remote = remote;
        this.remotePort = remotePort;
        this.local = local;
        this.localPort = localPort;
    }

    public void start() throws Exception {
        s_started.add(this);
    }

    public void stop() {
        s_started.remove(this);
    }

    /** A datagram seen on the wire: each started handler whose filter it passes is told of it. */
    public static void capture(Date time, byte[] data, String srcHost, int srcPort, String dstHost, int dstPort)
            throws UnknownHostException {
        InetAddress src = InetAddress.getByName(srcHost);
        InetAddress dst = InetAddress.getByName(dstHost);
        for (UDPPacketHandler h : s_started) {
            if (h.is(dst, dstPort, h.remote, h.remotePort) && h.is(src, srcPort, h.local, h.localPort)) {
                h.handler.onData(DataHandler.Direction.TO_REMOTE, time, data, srcHost, srcPort, dstHost, dstPort);
            } else if (h.is(src, srcPort, h.remote, h.remotePort) && h.is(dst, dstPort, h.local, h.localPort)) {
                h.handler.onData(DataHandler.Direction.FROM_REMOTE, time, data, srcHost, srcPort, dstHost, dstPort);
            }
        }
    }

    /** An address and port pass a filter part; a part not given passes all. */
    private boolean is(InetAddress address, int port, InetAddress filter, String filterPort) {
        return (filter == null || filter.equals(address))
                && (filterPort == null || filterPort.trim().isEmpty() || filterPort.trim().equals(String.valueOf(port)));
    }
}
