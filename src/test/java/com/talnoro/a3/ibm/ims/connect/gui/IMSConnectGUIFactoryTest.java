/*
 * Looks up the GUI factory registered as "ims_connect.guifactory" and checks four of its panes.
 * The transport and consumer panes must save the settings they were restored from. The producer
 * and send-reply panes must write back the header fields they were given. Label texts are checked
 * on every pane except the consumer's.
 */
package com.talnoro.a3.ibm.ims.connect.gui;

import static org.junit.jupiter.api.Assertions.*;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.tags.TagSupport;
import examples.EmailPanesExample;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The panes the host gets from the plug-in's GUI factory: their labels, settings and headers. */
class IMSConnectGUIFactoryTest {
    final A3GUIFactory factory = ServiceRegistry.getService(A3GUIFactory.EXTENSION_POINT_ID, "ims_connect.guifactory");

    @Test
    void transportAndConsumerPanesSaveWhatTheyRestore() {
        A3GUIPane pane = factory.getTransportConfigPane(new TagSupport());
        Config config = new SimpleXMLConfig("transport");
        config.set("Host", "mainframe");
        config.set("Port", "7001");
        config.set("SocketTimeout", "5000");
        pane.restoreState(config);
        Config saved = new SimpleXMLConfig("saved");
        // Saving into a fresh config shows what the pane keeps. CodePage was never set, so the
        // saved cp037 comes from the pane itself.
        pane.saveState(saved);
        assertEquals(List.of("mainframe", "7001", "cp037", "5000"),
                List.of(saved.getString("Host"), saved.getString("Port"), saved.getString("CodePage"), saved.getString("SocketTimeout")));
        assertTrue(EmailPanesExample.labels(pane.getComponent()).containsAll(List.of("Settings", "SSL", "Host", "Port", "Socket timeout (ms)")));

        // The consumer pane round-trips MessageType, DatastoreName and ClientId the same way.
        A3GUIPane consumer = factory.getConsumerPane(null, new TagSupport());
        Config sub = new SimpleXMLConfig("consumer");
        sub.set("MessageType", "Type-1");
        sub.set("DatastoreName", "IMSA");
        sub.set("ClientId", "CLI1");
        consumer.restoreState(sub);
        Config subSaved = new SimpleXMLConfig("saved");
        consumer.saveState(subSaved);
        assertEquals(List.of("Type-1", "IMSA", "CLI1"),
                List.of(subSaved.getString("MessageType"), subSaved.getString("DatastoreName"), subSaved.getString("ClientId")));
    }

    @Test
    void producerAndReplyPanesWriteTheHeader() {
        A3GUIPane producer = factory.getProducerPane(null, new TagSupport());
        // the host tells the pane of the project, whose RACF identities fill the identity list
        producer.onChanged(new com.talnoro.utils.MapChangeListener.Change() {
            public String getKey() {
                return "project";
            }

            public java.util.Map<String, Object> getMap() {
                // Map.of rejects null values, so a real Project instance is supplied for the
                // "project" key.
                return java.util.Map.of("project", new com.talnoro.ghTester.project.core.Project("p"));
            }
        });
        Message in = new DefaultMessage();
        in.add("MessageType", "Type-1");
        // The twelve-character code comes back as its first eight characters, LONGTRAN, so the
        // producer pane cuts TranCode to eight.
        in.add("TranCode", "LONGTRANCODE");
        in.add("DatastoreName", "IMSA");
        producer.setMessage(in);
        Message out = new DefaultMessage();
        // The producer pane writes its fields at the top level of the given message, not under a
        // child.
        producer.getMessage(out);
        assertEquals(List.of("Type-1", "LONGTRAN", "IMSA"),
                List.of(out.getChildString("MessageType"), out.getChildString("TranCode"), out.getChildString("DatastoreName")));
        assertTrue(EmailPanesExample.labels(producer.getComponent()).containsAll(List.of("Message type", "Transaction code", "Datastore")));

        // The send-reply pane writes ReturnCode, ReasonCode and the third code directly into the
        // given message; the third key appears under the label "Extended return code".
        A3GUIPane reply = factory.getSendReplyPanel(null, new TagSupport());
        Message r = new DefaultMessage();
        r.add("ReturnCode", "8");
        r.add("ReasonCode", "40");
        r.add("RACF Return Code", "12");
        reply.setMessage(r);
        Message header = new DefaultMessage();
        reply.getMessage(header);
        assertEquals(List.of("8", "40", "12"),
                List.of(header.getChildString("ReturnCode"), header.getChildString("ReasonCode"), header.getChildString("RACF Return Code")));
        assertTrue(EmailPanesExample.labels(reply.getComponent()).containsAll(List.of("Return code", "Reason code", "Extended return code")));
    }
}
