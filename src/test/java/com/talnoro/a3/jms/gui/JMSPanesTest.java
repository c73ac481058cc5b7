/*
 * Drives the panes of the topic GUI factory taken from the registry. restoreThenSave fills a pane
 * from name and value pairs, saves it into a new config and asserts that each pair reads back
 * equal. The producer and send-reply panes are checked through setMessage and getMessage on a
 * header with nested jmsHeaderFields and messageProperties. The last test checks that a second
 * header clears a reply destination left by the first.
 */
package com.talnoro.a3.jms.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.jms.JMSTransport;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.tags.TagSupport;
import org.junit.jupiter.api.Test;

/**
 * The panes of the topic GUI factory (from the registry) give back the settings they were given;
 * no window is opened, so this runs headless too.
 */
class JMSPanesTest {

    private static final TagSupport TAGS = new TagSupport();

    private static JMSGUIFactory factory() {
        // The cast relies on the registry building a JMSGUIFactory for this id, and any other
        // class throws ClassCastException.
        return (JMSGUIFactory) ServiceRegistry.getService(A3GUIFactory.EXTENSION_POINT_ID, "com.talnoro.a3.jms.gui.JMSTopicGUIFactory");
    }

    private static JMSTransport<?> transport() throws Exception {
        // Only the initial context factory class is set. The panes are handed this transport, but
        // no test here connects it.
        Config c = new SimpleXMLConfig("transport");
        c.set("icf", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        return (JMSTransport<?>) ServiceRegistry.getService(TransportTemplate.EXTENSION_POINT_ID, "com.talnoro.a3.jms.topic.v102b.JMSTopicTransportTemplate").create(c);
    }

    private static Config restoreThenSave(A3GUIPane pane, String... nameValues) {
        Config in = new SimpleXMLConfig("settings");
        // nameValues holds names and values in turn, so names sit at even indexes and their values
        // at the next odd index.
        for (int i = 0; i < nameValues.length; i += 2) {
            in.set(nameValues[i], nameValues[i + 1]);
        }
        pane.restoreState(in);
        Config out = new SimpleXMLConfig("settings");
        pane.saveState(out);
        for (int i = 0; i < nameValues.length; i += 2) {
            // The setting's name is the assertion message, so a failure names the value that
            // changed.
            assertEquals(nameValues[i + 1], out.getString(nameValues[i]), nameValues[i]);
        }
        return out;
    }

    @Test
    void transportConfigPaneKeepsConnectionSslRecordingAndStubbingSettings() {
        A3GUIPane pane = factory().getTransportConfigPane(TAGS);
        // getComponent is called before restoreState here, and only the transport config pane gets
        // this call in these tests.
        pane.getComponent();
        // One round trip covers connection, JNDI credentials, correlation rules and the recording
        // and stubbing modes. Every value is a string, the booleans included.
        restoreThenSave(pane, "icf", "org.apache.activemq.jndi.ActiveMQInitialContextFactory", "url", "tcp://127.0.0.1:61616",
                "cf", "ConnectionFactory", "clientID", "client-7", "JNDIUser", "app", "JNDIPassword", "secret",
                "useJNDIDestination", "false", "ReuseJNDIAuthentication", "false", "OriginalConnectionUser", "conn-user",
                "messageIdMatchesRequestToResponse", "true", "correlationIdMatchesRequestToResponse", "false",
                "recordingMode", "PROXY", "stubMode", "SIFT_AND_PASS_THROUGH");
    }

    @Test
    void consumerMonitorAndReplyPanesKeepTheirSettings() throws Exception {
        JMSGUIFactory factory = factory();
        JMSTransport<?> transport = transport();
        // The consumer pane keeps destination, selector, durable subscription name and flag, and
        // the message type.
        restoreThenSave(factory.getConsumerPane(transport, TAGS), "JMSDestination", "orders", "messageSelector", "region = 'north'",
                "durableSubscription", "true", "durableSubscriptionName", "orders-feed", "MessageType", "javax.jms.MapMessage");
        // The monitor pane comes from the factory's getFactory for the "Topic" kind, and an empty
        // selector has to come back as an empty string.
        restoreThenSave(factory.getFactory().getMonitorPane("Topic", transport, TAGS), "JMSDestination", "audit", "messageSelector", "");
        // The receive-reply pane is only checked for its message type.
        restoreThenSave(factory.getReceiveReplyPanel(transport, TAGS), "MessageType", "javax.jms.BytesMessage");
    }

    @Test
    void producerAndResponsePanesKeepTheHeaderTheyEdit() throws Exception {
        JMSGUIFactory factory = factory();
        JMSTransport<?> transport = transport();
        // Both panes get an identical header, built fresh on each pass, and must return it field
        // by field.
        for (A3GUIPane pane : new A3GUIPane[] {factory.getProducerPane(transport, TAGS), factory.getSendReplyPanel(transport, TAGS)}) {
            Message fields = new DefaultMessage();
            fields.add("JMSDestination", "orders");
            fields.add("JMSReply-To", "replies");
            fields.add("JMSCorrelationID", "order-42");
            fields.add("JMSPriority", "4");
            // The delivery mode is added as an int, and getChildString turns it into a string on
            // both sides of the comparison.
            fields.add("JMSDeliveryMode", 1);
            Message properties = new DefaultMessage();
            properties.add("region", "north");
            Message header = new DefaultMessage();
            header.add(new MessageField("jmsHeaderFields", fields));
            header.add(new MessageField("messageProperties", properties));
            header.add("MessageType", "javax.jms.MapMessage");
            pane.setMessage(header);

            Message out = new DefaultMessage();
            pane.getMessage(out);
            for (String name : new String[] {"JMSDestination", "JMSReply-To", "JMSCorrelationID", "JMSPriority", "JMSDeliveryMode"}) {
                // Each expected value is read back from the input fields, so every comparison is
                // string against string.
                assertEquals(fields.getChildString(name), out.getChildString(new String[] {"jmsHeaderFields", name}), name);
            }
            assertEquals("north", out.getChildString(new String[] {"messageProperties", "region"}));
            assertEquals("javax.jms.MapMessage", out.getChildString("MessageType"));
        }
    }

    @Test
    void producerPaneForgetsTheReplyDestinationOfThePreviousHeader() throws Exception {
        // One pane instance is given two headers in turn, so state left from the first header
        // would show in the output.
        A3GUIPane pane = factory().getProducerPane(transport(), TAGS);
        Message first = new DefaultMessage();
        first.add("JMSDestination", "orders");
        first.add("JMSReply-To", "replies");
        Message header = new DefaultMessage();
        header.add(new MessageField("jmsHeaderFields", first));
        pane.setMessage(header);

        Message second = new DefaultMessage();
        second.add("JMSDestination", "audit");
        header = new DefaultMessage();
        header.add(new MessageField("jmsHeaderFields", second));
        pane.setMessage(header);

        Message out = new DefaultMessage();
        pane.getMessage(out);
        // The second header has no JMSReply-To, so the pane has to report an empty string and not
        // "replies".
        assertEquals("", out.getChildString(new String[] {"jmsHeaderFields", "JMSReply-To"}));
    }
}
