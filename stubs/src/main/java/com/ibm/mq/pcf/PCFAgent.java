/*
 * Stand-in for the vendor client's older administration agent: connects by host, port and channel
 * (to the one queue manager of the in-JVM stand-in; host, port and channel are not used) and
 * answers each command with response messages in the binary PCF layout (MQCFH + parameters).
 */
package com.ibm.mq.pcf;

import java.io.IOException;
import java.util.Hashtable;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueueManager;

public class PCFAgent {

    private final MQQueueManager qm;
    private final PCFMessageAgent agent;

    public PCFAgent(String host, int port, String channel) throws MQException {
        Hashtable<String, Object> properties = new Hashtable<>();
        properties.put("hostname", host);
        properties.put("port", port);
        properties.put("channel", channel);
        qm = new MQQueueManager("", properties);
        agent = new PCFMessageAgent(qm);
    }

    public MQMessage[] send(int command, PCFParameter[] parameters) throws MQException, IOException {
        PCFMessage request = new PCFMessage(command);
        for (PCFParameter p : parameters) {
            Object v = p.getValue();
            if (v instanceof Integer) {
                request.addParameter(p.getParameter(), (Integer) v);
            } else if (v instanceof int[]) {
                request.addParameter(p.getParameter(), (int[]) v);
            } else if (v instanceof String[]) {
                request.addParameter(p.getParameter(), (String[]) v);
            } else if (v instanceof byte[]) {
                request.addParameter(p.getParameter(), (byte[]) v);
            } else {
                request.addParameter(p.getParameter(), (String) v);
            }
        }
        PCFMessage[] responses;
        try {
            responses = agent.send(request);
        } catch (PCFException e) {
            // this agent hands failed responses back in their headers
            responses = (PCFMessage[]) e.exceptionSource;
        }
        MQMessage[] out = new MQMessage[responses.length];
        for (int i = 0; i < responses.length; i++) {
            PCFMessage r = responses[i];
            MQMessage m = new MQMessage();
            m.format = "MQADMIN ";
            MQCFH cfh = new MQCFH(r.getCommand(), r.getParameterCount());
            cfh.type = r.getType();
            cfh.msgSeqNumber = i + 1;
            cfh.control = i == responses.length - 1 ? 1 : 0;
            cfh.compCode = r.getCompCode();
            cfh.reason = r.getReason();
            cfh.write(m);
            for (int id : r.getParameterIds()) {
                PCFParameter.of(id, r.getParameterValue(id)).write(m);
            }
            m.seek(0);
            out[i] = m;
        }
        return out;
    }

    public void disconnect() throws MQException {
        agent.disconnect();
        qm.disconnect();
    }
}
