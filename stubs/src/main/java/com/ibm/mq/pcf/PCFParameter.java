/*
 * Stand-in for the vendor client's PCF parameter structure: a parameter id and its value, written
 * to and read from a message in the binary PCF layout (ints in the message's encoding).
 */
package com.ibm.mq.pcf;

import java.io.IOException;

import com.ibm.mq.MQMessage;

public abstract class PCFParameter {

    public int parameter;

    public int getParameter() {
        return parameter;
    }

    public abstract Object getValue();

    /** Writes the structure at the message's cursor. */
    public abstract void write(MQMessage message) throws IOException;

    static int padded(int length) {
        return (length + 3) / 4 * 4;
    }

    static String readText(MQMessage message, int length, int strucRest) throws IOException {
        byte[] b = new byte[length];
        message.readFully(b);
        message.readFully(new byte[strucRest - length]);
        return new String(b, MQMessage.charset(message.characterSet));
    }

    static void writeText(MQMessage message, String text, int width) throws IOException {
        byte[] b = text.getBytes(MQMessage.charset(message.characterSet));
        message.write(b);
        message.write(new byte[width - b.length]);
    }

    /** Writes a parameter value of a PCFMessage as the matching structure. */
    static PCFParameter of(int id, Object value) {
        if (value instanceof Integer) {
            return new MQCFIN(id, (Integer) value);
        }
        if (value instanceof int[]) {
            return new MQCFIL(id, (int[]) value);
        }
        if (value instanceof String[]) {
            return new MQCFSL(id, (String[]) value);
        }
        if (value instanceof byte[]) {
            return new MQCFBS(id, (byte[]) value);
        }
        return new MQCFST(id, (String) value);
    }

    /** Reads the next parameter structure, by its type. */
    static PCFParameter read(MQMessage message) throws IOException {
        int type = message.readInt();
        switch (type) {
            case MQCFIN.TYPE: return new MQCFIN(message, true);
            case MQCFIL.TYPE: return new MQCFIL(message, true);
            case MQCFSL.TYPE: return new MQCFSL(message, true);
            case MQCFBS.TYPE: return new MQCFBS(message, true);
            case MQCFST.TYPE: return new MQCFST(message, true);
            default: throw new IOException("unknown PCF structure type " + type);
        }
    }
}
