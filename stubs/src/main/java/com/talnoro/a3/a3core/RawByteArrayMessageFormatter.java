/*
 * Stand-in for the host's raw byte formatter: a message's wire form is its bytes. Decompiling gives
 * a message whose body holds one field, "bytes", with the byte[]; compiling takes the first body
 * field's value (bytes as they are, other values as their UTF-8 text).
 */
package com.talnoro.a3.a3core;

import com.talnoro.utils.throwable.GHException;

import java.nio.charset.StandardCharsets;

public class RawByteArrayMessageFormatter implements MessageFormatter {

    public static final RawByteArrayMessageFormatter INSTANCE = new RawByteArrayMessageFormatter();

    public static final String FIELD = "bytes";

    public String getID() {
        return "com.talnoro.a3.a3core.RawByteArrayMessageFormatter";
    }

    public String getDescription() {
        return "Raw bytes";
    }

    public String getCompiledType() {
        return "byte[]";
    }

    public Object compile(A3Message message) throws GHException {
        if (message.getBody() == null || !message.getBody().iterator().hasNext()) {
            return new byte[0];
        }
        Object value = message.getBody().iterator().next().getValue();
        return value instanceof byte[] ? value : String.valueOf(value).getBytes(StandardCharsets.UTF_8);
    }

    public A3Message decompile(Object compiled) {
        Message body = new DefaultMessage();
        body.add(new MessageField(FIELD, compiled instanceof byte[] ? compiled
                : String.valueOf(compiled).getBytes(StandardCharsets.UTF_8)));
        A3Message message = new A3Message();
        message.setBody(body);
        return message;
    }
}
