/*
 * Stand-in for the vendor client's PCF string-list parameter structure (strings of one width, in
 * the message's character set).
 */
package com.ibm.mq.pcf;

import java.io.IOException;

import com.ibm.mq.MQMessage;

public class MQCFSL extends PCFParameter {

    static final int TYPE = 6;

    public String[] strings;

    public MQCFSL(int parameter, String[] strings) {
        this.parameter = parameter;
        this.strings = strings;
    }

    public MQCFSL(MQMessage message) throws IOException {
        this(message, message.readInt() == TYPE);
    }

    /**
     * typeRead is ignored and the structure's character set field is read and dropped. The
     * client's MQCFSL checks the type and keeps that set in its codedCharSetId field.
     */
    MQCFSL(MQMessage message, boolean typeRead) throws IOException {
        int strucLength = message.readInt();
        parameter = message.readInt();
        message.readInt();
        strings = new String[message.readInt()];
        int width = message.readInt();
        for (int i = 0; i < strings.length; i++) {
            strings[i] = readText(message, width, width);
        }
        message.readFully(new byte[strucLength - 24 - width * strings.length]);
    }

    @Override
    public Object getValue() {
        return strings;
    }

    @Override
    public void write(MQMessage message) throws IOException {
        int width = 0;
        for (String s : strings) {
            width = Math.max(width, s.getBytes(MQMessage.charset(message.characterSet)).length);
        }
        int length = width * strings.length;
        message.writeInt(TYPE);
        message.writeInt(24 + padded(length));
        message.writeInt(parameter);
        message.writeInt(message.characterSet);
        message.writeInt(strings.length);
        message.writeInt(width);
        for (String s : strings) {
            writeText(message, s, width);
        }
        message.write(new byte[padded(length) - length]);
    }
}
