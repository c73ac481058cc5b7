/*
 * Stand-in for the vendor client's PCF string parameter structure (text in the message's
 * character set, padded to a multiple of 4 bytes).
 */
package com.ibm.mq.pcf;

import java.io.IOException;

import com.ibm.mq.MQMessage;

public class MQCFST extends PCFParameter {

    static final int TYPE = 4;

    public String string;

    public MQCFST(int parameter, String string) {
        this.parameter = parameter;
        this.string = string;
    }

    public MQCFST(MQMessage message) throws IOException {
        this(message, message.readInt() == TYPE);
    }

    MQCFST(MQMessage message, boolean typeRead) throws IOException {
        int strucLength = message.readInt();
        parameter = message.readInt();
        // The CCSID is read and dropped, and the text decoded in the message's character set; the
        // vendor class keeps it in codedCharSetId.
        message.readInt();
        int length = message.readInt();
        string = readText(message, length, strucLength - 20);
    }

    @Override
    public Object getValue() {
        return string;
    }

    @Override
    public void write(MQMessage message) throws IOException {
        int length = string.getBytes(MQMessage.charset(message.characterSet)).length;
        message.writeInt(TYPE);
        message.writeInt(20 + padded(length));
        message.writeInt(parameter);
        message.writeInt(message.characterSet);
        message.writeInt(length);
        writeText(message, string, padded(length));
    }
}
