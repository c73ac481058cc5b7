package com.talnoro.a3.mq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Iterator;

import org.junit.jupiter.api.Test;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.TransportTemplate.CorrelationValueProvider;
import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;

class MQTransportTemplateTest {

    private static Message group(Object... nameValues) {
        Message m = new DefaultMessage();
        for (int i = 0; i < nameValues.length; i += 2) {
            m.add((String) nameValues[i], nameValues[i + 1]);
        }
        return m;
    }

    @Test
    void offersTheCorrelationIdAndOnTheFirstMessageTheMessageIdButNoAllZeroId() {
        Message header = group("GrpCoherence", group("correlId", "000000", "msgId", "0A01"));
        MessageFieldNode node = MessageFieldConversionUtils.createMessageFieldNode(new MessageField("header", header));
        Iterator<CorrelationValueProvider> providers = new MQTransportTemplate().getCorrelationValueProviders().iterator();
        assertNull(providers.next().getCorrelationValue(true, node));
        CorrelationValueProvider msgId = providers.next();
        assertEquals("0A01", msgId.getCorrelationValue(true, node));
        assertNull(msgId.getCorrelationValue(false, node));
    }

    @Test
    void reusedHeaderLosesItsIdsAndDynamicQueueNames() {
        Message report = group("replyQueue", "AMQ.REPLY.1", "replyQueueMgr", "QM1");
        Message header = group("queueName", "AMQ.X", "GrpCoherence", group("msgId", new byte[] {1}, "msgType", 1),
                "GrpReport", report, "GrpOriginContext", group("putAppName", "app"));
        new MQTransportTemplate().getTransformer().transform(header, true);
        assertEquals(MQMessageHeaderReuseTransformer.DEFAULT_SYSTEM_DYNAMIC_QUEUE, header.getChildValue("queueName"));
        assertNull(header.getChild(new String[] {"GrpCoherence", "msgId"}).getValue());
        assertNull(header.getChild(new String[] {"GrpOriginContext", "putAppName"}));
        assertEquals("", report.getChildValue("replyQueue"));
        assertEquals("replyQueueIsDynamic", report.get(1).getName());
        assertEquals(Boolean.TRUE.toString(), String.valueOf(report.getChildValue("replyQueueIsDynamic")));

        Message named = group("queueName", "APP.IN");
        new MQTransportTemplate().getTransformer().transform(named, true);
        assertEquals("APP.IN", named.getChildValue("queueName"));
    }
}
