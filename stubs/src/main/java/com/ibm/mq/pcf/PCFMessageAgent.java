/*
 * Stand-in for the vendor client's administration agent: connected to a queue manager of the
 * in-JVM stand-in, it opens its reply queue from the model queue and hands each command to that
 * queue manager's command server (com.ibm.mq.CommandServer), which answers from its own state.
 * A response with a failed completion code is thrown as a PCFException, as the client does.
 */
package com.ibm.mq.pcf;

import java.io.IOException;

import com.ibm.mq.CommandServer;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

public class PCFMessageAgent {

    private String modelQueueName = "SYSTEM.DEFAULT.MODEL.QUEUE";
    private String replyQueuePrefix = "AMQ.";
    private MQQueueManager qm;
    private MQQueue replyQueue;

    public PCFMessageAgent() {
    }

    public PCFMessageAgent(MQQueueManager qm) throws MQException {
        connect(qm);
    }

    public void setModelQueueName(String name) {
        modelQueueName = name;
    }

    public void setReplyQueuePrefix(String prefix) {
        replyQueuePrefix = prefix;
    }

    public void connect(MQQueueManager qm) throws MQException {
        String prefix = replyQueuePrefix.endsWith("*") ? replyQueuePrefix : replyQueuePrefix + "*";
        replyQueue = qm.accessQueue(modelQueueName, 4, null, prefix, null);
        this.qm = qm;
    }

    public void disconnect() throws MQException {
        if (replyQueue != null) {
            replyQueue.close();
            replyQueue = null;
        }
        qm = null;
    }

    /** The platform of the queue manager: 1 z/OS, 3 Unix (the default of the stand-in). */
    public int getPlatform() throws MQException {
        return CommandServer.platform(connected());
    }

    public String getQManagerName() throws MQException {
        return connected().name;
    }

    private MQQueueManager connected() throws MQException {
        if (qm == null) {
            throw new MQException(MQException.MQCC_FAILED, 2018, this);
        }
        return qm;
    }

    public PCFMessage[] send(PCFMessage request) throws PCFException, MQException, IOException {
        PCFMessage[] responses = CommandServer.execute(connected(), request);
        for (PCFMessage response : responses) {
            if (response.getCompCode() == MQException.MQCC_FAILED) {
                throw new PCFException(response.getCompCode(), response.getReason(), responses);
            }
        }
        return responses;
    }
}
