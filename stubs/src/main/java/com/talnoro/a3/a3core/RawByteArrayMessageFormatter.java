/*
 * Stand-in for the host's byte-array formatter helpers: a bytes body is its "data" fields, each a
 * byte[] (or text, taken as UTF-8), joined in order.
 */
package com.talnoro.a3.a3core;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public final class RawByteArrayMessageFormatter {

    private RawByteArrayMessageFormatter() {
    }

    public static byte[] getBytesFromMessageBody(Message body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (MessageField f : body) {
            if ("data".equals(f.getName())) {
                Object v = f.getValue();
                byte[] b = v instanceof byte[] ? (byte[]) v : String.valueOf(v).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return out.toByteArray();
    }
}
