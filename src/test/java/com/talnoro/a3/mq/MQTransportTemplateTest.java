/*
 * Exercises the MQ transport template's message-header rules. These are the correlation values it
 * offers, the mapping of consumer settings into a publish header and back, and the transformer
 * that cleans a header before reuse. Headers are built as nested DefaultMessage groups whose
 * layout follows the MQ header groups (GrpCoherence, GrpConfig, GrpReport and GrpOriginContext).
 */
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
import com.talnoro.a3.mq.utils.MQC;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;

class MQTransportTemplateTest {

    /**
     * Builds a group from alternating name and value arguments. An odd count would index past the
     * end, so callers always pass pairs.
     */
    private static Message group(Object... nameValues) {
        Message m = new DefaultMessage();
        for (int i = 0; i < nameValues.length; i += 2) {
            m.add((String) nameValues[i], nameValues[i + 1]);
        }
        return m;
    }

    @Test
    void offersTheCorrelationIdAndOnTheFirstMessageTheMessageIdButNoAllZeroId() {
        // The correlation id is all zeros while the message id is not, which separates the two
        // providers' answers.
        Message header = group("GrpCoherence", group("correlId", "000000", "msgId", "0A01"));
        MessageFieldNode node = MessageFieldConversionUtils.createMessageFieldNode(new MessageField("header", header));
        Iterator<CorrelationValueProvider> providers = new MQTransportTemplate().getCorrelationValueProviders().iterator();
        // Providers come in order, correlation id first. It offers nothing here because the id is
        // all zeros.
        assertNull(providers.next().getCorrelationValue(true, node));
        CorrelationValueProvider msgId = providers.next();
        assertEquals("0A01", msgId.getCorrelationValue(true, node));
        // The message id is offered only when the first argument is true, which is how the first
        // message is told apart.
        assertNull(msgId.getCorrelationValue(false, node));
    }

    @Test
    void consumerSettingsMapToAHeaderAndBackKeepingSequenceOnlyForGroupedMessages() {
        SimpleXMLConfig sub = new SimpleXMLConfig("sub");
        sub.set("subQueueName", "APP.IN");
        Config filter = Config.ensureChild(sub, "subFilter");
        // A sequence number in the filter is what turns on the in-group flag when mapping to the
        // header.
        filter.set("correlationID", "0A0B");
        filter.set("seqNumber", "3");
        Message header = new DefaultMessage();
        new MQTransportTemplate().mapSubToPub(sub, header);
        assertEquals("APP.IN", header.getChildValue("queueName"));
        // The flag lands in the GrpConfig group as MQMF_MSG_IN_GROUP.
        assertEquals(MQC.MQMF_MSG_IN_GROUP, header.getChildMessage("GrpConfig").getChildValue("msgFlags"));

        SimpleXMLConfig back = new SimpleXMLConfig("sub");
        new MQTransportTemplate().mapPubToMonitor(header, back);
        assertEquals("APP.IN", back.getString("subQueueName"));
        assertEquals("0A0B", back.getChild("subFilter").getString("correlationID"));
        assertEquals("3", back.getChild("subFilter").getString("seqNumber"));

        // Clearing the flag in place makes the same header count as ungrouped for the next mapping
        // back.
        header.getChildMessage("GrpConfig").get("msgFlags").setValue(0);
        SimpleXMLConfig ungrouped = new SimpleXMLConfig("sub");
        new MQTransportTemplate().mapPubToMonitor(header, ungrouped);
        // Without the group flag the sequence number is not written back, even though the rest of
        // the filter is.
        assertNull(ungrouped.getChild("subFilter").getString("seqNumber"));
    }

    @Test
    void reusedHeaderLosesItsIdsAndDynamicQueueNames() {
        Message report = group("replyQueue", "AMQ.REPLY.1", "replyQueueMgr", "QM1");
        // "AMQ.X" has the prefix the transformer treats as a dynamic queue name. The header also
        // carries a message id, a put application name and a reply queue for it to clear.
        Message header = group("queueName", "AMQ.X", "GrpCoherence", group("msgId", new byte[] {1}, "msgType", 1),
                "GrpReport", report, "GrpOriginContext", group("putAppName", "app"));
        new MQTransportTemplate().getTransformer().transform(header, true);
        // The dynamic name is swapped for the template's default model queue name.
        assertEquals(MQMessageHeaderReuseTransformer.DEFAULT_SYSTEM_DYNAMIC_QUEUE, header.getChildValue("queueName"));
        // The msgId field stays in GrpCoherence but its value is nulled, while putAppName is
        // removed outright.
        assertNull(header.getChild(new String[] {"GrpCoherence", "msgId"}).getValue());
        assertNull(header.getChild(new String[] {"GrpOriginContext", "putAppName"}));
        // The reply queue name is blanked, and a replyQueueIsDynamic flag is inserted right after
        // it at index 1 with the value true.
        assertEquals("", report.getChildValue("replyQueue"));
        assertEquals("replyQueueIsDynamic", report.get(1).getName());
        assertEquals(Boolean.TRUE.toString(), String.valueOf(report.getChildValue("replyQueueIsDynamic")));

        // A queue name without the dynamic prefix passes through unchanged.
        Message named = group("queueName", "APP.IN");
        new MQTransportTemplate().getTransformer().transform(named, true);
        assertEquals("APP.IN", named.getChildValue("queueName"));
    }
}
