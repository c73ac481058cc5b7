/*
 * Part of the stand-in for the vendor client's message headers: ints by encoding (546 family
 * little-endian, else big-endian) and fixed-width texts by character set, on data streams.
 */
package com.ibm.mq.headers;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

import com.ibm.mq.MQMessage;

final class HeaderIO {

    private HeaderIO() {
    }

    static int readInt(DataInput in, int encoding) throws IOException {
        int v = in.readInt();
        return (encoding & 0x0F) == 2 ? Integer.reverseBytes(v) : v;
    }

    static void writeInt(DataOutput out, int v, int encoding) throws IOException {
        out.writeInt((encoding & 0x0F) == 2 ? Integer.reverseBytes(v) : v);
    }

    static String readText(DataInput in, int bytes, int ccsid) throws IOException {
        byte[] b = new byte[bytes];
        in.readFully(b);
        return new String(b, MQMessage.charset(ccsid));
    }

    /** Writes the text blank-padded (or cut) to the width. */
    static void writeText(DataOutput out, String s, int width, int ccsid) throws IOException {
        byte[] blank = " ".getBytes(MQMessage.charset(ccsid));
        byte[] b = Arrays.copyOf(s.getBytes(MQMessage.charset(ccsid)), width);
        for (int i = s.getBytes(MQMessage.charset(ccsid)).length; i < width; i++) {
            b[i] = blank[0];
        }
        out.write(b);
    }
}
