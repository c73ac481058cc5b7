/*
 * Stand-in for the vendor client's PCF byte-string parameter structure.
 */
package com.ibm.mq.pcf;

import java.io.IOException;

import com.ibm.mq.MQMessage;

public class MQCFBS extends PCFParameter {

    static final int TYPE = 9;

    public byte[] string;

    public MQCFBS(int parameter, byte[] string) {
        this.parameter = parameter;
        this.string = string;
    }

    /**
     * Expects the type to have been read already and ignores typeRead. Unlike the client's MQCFBS,
     * the stub has no public constructor that reads the type from a message.
     */
    MQCFBS(MQMessage message, boolean typeRead) throws IOException {
        int strucLength = message.readInt();
        parameter = message.readInt();
        string = new byte[message.readInt()];
        message.readFully(string);
        message.readFully(new byte[strucLength - 16 - string.length]);
    }

    @Override
    public Object getValue() {
        return string;
    }

    @Override
    public void write(MQMessage message) throws IOException {
        message.writeInt(TYPE);
        message.writeInt(16 + padded(string.length));
        message.writeInt(parameter);
        message.writeInt(string.length);
        message.write(string);
        message.write(new byte[padded(string.length) - string.length]);
    }
}
