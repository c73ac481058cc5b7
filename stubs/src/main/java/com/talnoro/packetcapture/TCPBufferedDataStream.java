/*
 * Stand-in for the host's packet-capture library: one direction of a captured TCP connection, as
 * a stream, with the capture time of the bytes being read.
 */
package com.talnoro.packetcapture;

import com.talnoro.utils.datetime.timeprovider.TimeProvider;

import java.io.InputStream;

public abstract class TCPBufferedDataStream extends InputStream implements TimeProvider {
}
