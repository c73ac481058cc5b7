/*
 * Round-trips settings through the MQ GUI factory's transport, consumer and send-request panes.
 * `saved` restores a config into a pane and saves it into a fresh config, so input and output can
 * be compared key by key. Visible labels are collected with EmailPanesExample.labels and checked
 * with containsAll, so a pane may show more labels than those listed.
 */
package com.talnoro.a3.mq.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.mq.MQTransport;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.tags.TagSupport;
import examples.EmailPanesExample;
import org.junit.jupiter.api.Test;

import java.util.List;

/** The panes the host gets from the plug-in's GUI factory: their labels, settings and headers. */
class MQPanesTest {

    /**
     * The factory is looked up by extension point and id for each test instance.
     */
    final A3GUIFactory factory = ServiceRegistry.getService(A3GUIFactory.EXTENSION_POINT_ID, "com.talnoro.a3.mq.gui.MQGUIFactory");

    /**
     * Restores first and then saves into a new empty config, so every value in the result must
     * have passed through the pane.
     */
    static Config saved(A3GUIPane pane, Config restored) {
        pane.restoreState(restored);
        Config out = new SimpleXMLConfig("saved");
        pane.saveState(out);
        return out;
    }

    @Test
    void transportPaneSavesWhatItRestores() {
        Config c = new SimpleXMLConfig("transport");
        for (String[] kv : new String[][] {{"Host", "mq.example"}, {"Port", "1415"}, {"Channel", "APP.SVRCONN"}, {"QueueManager", "QM1"},
                {"connectionManagement", "MAXIMIZE_PERFORMANCE"}, {"correlationIDStrategy", "MESSAGE_ID"}, {"rType", "PROXY"},
                {"prSuffix", ".GH"}, {"stubMode", "EXIT_FIXED"}, {"attemptQMReconnect", "true"}, {"reconnectQMMaxRetries", "7"}}) {
            c.set(kv[0], kv[1]);
        }
        A3GUIPane pane = factory.getTransportConfigPane(new TagSupport());
        Config s = saved(pane, c);
        // Only these ten keys are compared; attemptQMReconnect is set on the input but not checked
        // here.
        for (String key : new String[] {"Host", "Port", "Channel", "QueueManager", "connectionManagement", "correlationIDStrategy", "rType",
                "prSuffix", "stubMode", "reconnectQMMaxRetries"}) {
            assertEquals(c.getString(key), s.getString(key), key);
        }
        assertTrue(EmailPanesExample.labels(pane.getComponent()).containsAll(List.of("Settings", "SSL", "Recording", "Stubbing",
                "Options", "Advanced", "Connect using channel", "Queue manager", "Message ID only")));
    }

    @Test
    void consumerAndMessagePanesKeepQueueModeFilterAndHeaderGroups() throws Exception {
        MQTransport transport = new MQTransport(new SimpleXMLConfig("t"));
        Config sub = new SimpleXMLConfig("consumer");
        sub.set("subQueueName", "ORDERS.REQ");
        // The mode is set as the integer 100 and read back as the string "100".
        sub.set("subMode", 100);
        // The filter is a child config created from the consumer config and added to it, carrying
        // a correlation ID and a sequence number.
        Config filter = sub.createNew("subFilter");
        filter.set("correlationID", "0A0B");
        filter.set("seqNumber", "3");
        sub.addChild(filter);
        Config s = saved(factory.getConsumerPane(transport, new TagSupport()), sub);
        assertEquals(List.of("ORDERS.REQ", "100", "0A0B", "3"), List.of(s.getString("subQueueName"), s.getString("subMode"),
                s.getChild("subFilter").getString("correlationID"), s.getChild("subFilter").getString("seqNumber")));

        Message report = new DefaultMessage();
        report.add("replyQueue", "ORDERS.REPLY");
        report.add("replyQueueMgr", "QM2");
        Message header = new DefaultMessage();
        header.add("queueName", "ORDERS.REQ");
        header.add("queueManagerName", "QM1");
        // The report group is a nested message, read back below through slash paths such as
        // GrpReport/replyQueue.
        header.add(new MessageField("GrpReport", report));
        A3GUIPane producer = factory.getSendRequestPane(transport, new TagSupport());
        producer.setMessage(header);
        Message out = new DefaultMessage();
        // getMessage writes the pane's values into an empty message, so every value asserted came
        // from the pane.
        producer.getMessage(out);
        assertEquals(List.of("ORDERS.REQ", "QM1", "ORDERS.REPLY", "QM2"), List.of(out.get("queueName").getValue(),
                out.get("queueManagerName").getValue(), out.get("GrpReport/replyQueue").getValue(), out.get("GrpReport/replyQueueMgr").getValue()));
        assertTrue(EmailPanesExample.labels(producer.getComponent()).containsAll(List.of("General", "Config", "Report", "Context",
                "Identifiers", "Segmentation", "Reply queue manager")));
    }
}
