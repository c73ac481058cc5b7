/*
 * Stand-in for the host's growable byte buffer of the older packetiser API: bytes appended at the
 * end, read and deleted from the front.
 */
package com.talnoro.a3.packetiser;

import java.util.Arrays;

public class ByteBuffer {

    private byte[] bytes = new byte[0];

    public void append(byte[] more) {
        byte[] all = Arrays.copyOf(bytes, bytes.length + more.length);
        System.arraycopy(more, 0, all, bytes.length, more.length);
        bytes = all;
    }

    public int length() {
        return bytes.length;
    }

    /** A copy of the first n bytes. */
    public byte[] get(int n) {
        return Arrays.copyOf(bytes, n);
    }

    /** Drops the first n bytes. */
    public void delete(int n) {
        bytes = Arrays.copyOfRange(bytes, n, bytes.length);
    }
}
