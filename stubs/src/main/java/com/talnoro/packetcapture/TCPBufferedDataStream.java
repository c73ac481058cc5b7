/*
 * Stand-in for the host's packet-capture library: one direction of a captured TCP connection, as
 * a stream, with the capture time of the bytes being read.
 */
package com.talnoro.packetcapture;

import com.talnoro.utils.datetime.timeprovider.TimeProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class TCPBufferedDataStream extends InputStream implements TimeProvider {

    /** The bytes of one direction, captured at time (milliseconds). */
    static TCPBufferedDataStream of(byte[] data, long time) {
        InputStream in = new ByteArrayInputStream(data);
        return new TCPBufferedDataStream() {
            public int read() throws IOException {
                return in.read();
            }

            public int read(byte[] b, int off, int len) throws IOException {
                return in.read(b, off, len);
            }

            public int available() throws IOException {
                return in.available();
            }

            public long getCurrentTime() {
                return time;
            }
        };
    }
}
