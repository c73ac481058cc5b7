/*
 * Stand-in for the host's packet-capture library: told of each captured connection's two streams.
 */
package com.talnoro.packetcapture;

public interface TCPPacketHandlerListener {

    void tcpConnectionStarted(TCPBufferedDataStream source, TCPBufferedDataStream destination, String description);

    void tcpExceptionOccured(Throwable e);
}
