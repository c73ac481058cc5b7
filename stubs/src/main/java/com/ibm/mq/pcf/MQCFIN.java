/*
 * Stand-in for the vendor client's PCF integer parameter structure.
 */
package com.ibm.mq.pcf;

import java.io.IOException;

import com.ibm.mq.MQMessage;

public class MQCFIN extends PCFParameter {

    static final int TYPE = 3;

    public int value;

    public MQCFIN(int parameter, int value) {
        this.parameter = parameter;
        this.value = value;
    }

    public MQCFIN(MQMessage message) throws IOException {
        this(message, message.readInt() == TYPE);
    }

    /**
     * typeRead is ignored, with no type or length check. The client's MQCFIN throws on a wrong
     * type.
     */
    MQCFIN(MQMessage message, boolean typeRead) throws IOException {
        message.readInt();
        parameter = message.readInt();
        value = message.readInt();
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void write(MQMessage message) throws IOException {
        message.writeInt(TYPE);
        message.writeInt(16);
        message.writeInt(parameter);
        message.writeInt(value);
    }
}
