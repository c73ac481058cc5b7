/*
 * Stand-in for the vendor connector's number converter: big-endian ints and shorts to and from bytes.
 */
package com.ibm.ims.ico;

import java.nio.ByteBuffer;

public final class IMSNumConverter {

    private IMSNumConverter() {
    }

    public static int parseByteArrayToInt(byte[] bytes, int offset) {
        return ByteBuffer.wrap(bytes, offset, 4).getInt();
    }

    public static byte[] parseShortToByteArray(short value) {
        return ByteBuffer.allocate(2).putShort(value).array();
    }

    public static byte[] parseIntToByteArray(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }
}
