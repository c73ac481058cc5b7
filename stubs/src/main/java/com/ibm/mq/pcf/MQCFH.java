/*
 * Stand-in for the vendor client's PCF header structure: message type, command, completion and
 * reason code and the number of parameter structures that follow.
 */
package com.ibm.mq.pcf;

import java.io.IOException;

import com.ibm.mq.MQMessage;

public class MQCFH {

    public int type;
    public int strucLength = 36;
    public int version = 1;
    public int command;
    public int msgSeqNumber = 1;
    public int control = 1;
    public int compCode;
    public int reason;
    public int parameterCount;

    public MQCFH(int command, int parameterCount) {
        this.type = PCFMessage.MQCFT_COMMAND;
        this.command = command;
        this.parameterCount = parameterCount;
    }

    public MQCFH(MQMessage message) throws IOException {
        type = message.readInt();
        strucLength = message.readInt();
        version = message.readInt();
        command = message.readInt();
        msgSeqNumber = message.readInt();
        control = message.readInt();
        compCode = message.readInt();
        reason = message.readInt();
        parameterCount = message.readInt();
    }

    public void write(MQMessage message) throws IOException {
        for (int v : new int[] {type, strucLength, version, command, msgSeqNumber, control, compCode, reason,
                parameterCount}) {
            message.writeInt(v);
        }
    }
}
