/*
 * Stand-in for the host's raw byte formatter: a message's wire form is its bytes, the "data" fields
 * of its body (each a byte[], or text taken as UTF-8) joined in order; a body without "data" fields
 * gives its first field's value. Decompiling gives a body of one "data" field with the byte[].
 */
package com.talnoro.a3.a3core;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class RawByteArrayMessageFormatter implements MessageFormatter {

    public static final RawByteArrayMessageFormatter INSTANCE = new RawByteArrayMessageFormatter();

    public static final String FIELD = "data";

    public static byte[] getBytesFromMessageBody(Message body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (MessageField f : body) {
            if (FIELD.equals(f.getName())) {
                byte[] b = bytes(f.getValue());
                out.write(b, 0, b.length);
            }
        }
        return out.toByteArray();
    }

    private static byte[] bytes(Object value) {
        return value instanceof byte[] ? (byte[]) value : String.valueOf(value).getBytes(StandardCharsets.UTF_8);
    }

    public String getID() {
        return "com.talnoro.a3.a3core.RawByteArrayMessageFormatter";
    }

    public String getDescription() {
        return "Raw bytes";
    }

    public String getCompiledType() {
        return "byte[]";
    }

    public Object compile(A3Message message) {
        Message body = message.getBody();
        if (body == null || !body.iterator().hasNext()) {
            return new byte[0];
        }
        return body.get(FIELD) != null ? getBytesFromMessageBody(body) : bytes(body.iterator().next().getValue());
    }

    public A3Message decompile(Object compiled) {
        Message body = new DefaultMessage();
        body.add(new MessageField(FIELD, compiled instanceof byte[] ? compiled : bytes(compiled)));
        A3Message message = new A3Message();
        message.setBody(body);
        return message;
    }
}
