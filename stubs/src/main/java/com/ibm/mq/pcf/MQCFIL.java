/*
 * Stand-in for the vendor client's PCF integer-list parameter structure.
 */
package com.ibm.mq.pcf;

import java.io.IOException;

import com.ibm.mq.MQMessage;

public class MQCFIL extends PCFParameter {

    static final int TYPE = 5;

    public int[] values;

    public MQCFIL(int parameter, int[] values) {
        this.parameter = parameter;
        this.values = values;
    }

    public MQCFIL(MQMessage message) throws IOException {
        this(message, message.readInt() == TYPE);
    }

    /**
     * typeRead is ignored, so a structure of another type is read as an integer list without
     * error. The client's MQCFIL rejects a wrong type with an exception.
     */
    MQCFIL(MQMessage message, boolean typeRead) throws IOException {
        message.readInt();
        parameter = message.readInt();
        values = new int[message.readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = message.readInt();
        }
    }

    @Override
    public Object getValue() {
        return values;
    }

    @Override
    public void write(MQMessage message) throws IOException {
        message.writeInt(TYPE);
        message.writeInt(16 + 4 * values.length);
        message.writeInt(parameter);
        message.writeInt(values.length);
        for (int v : values) {
            message.writeInt(v);
        }
    }
}
