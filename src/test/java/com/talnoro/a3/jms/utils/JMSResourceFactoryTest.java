/*
 * Tests JMSResourceFactory and the message formatters against one in-memory broker. config makes a
 * transport setting that adds one JNDI entry under initialContextProperties, such as topic.orders
 * mapped to orders.physical, so that createDestination can look the name up. The tests send
 * messages built by each formatter through a real session and turn each received message back into
 * an A3Message. They also check JNDI name errors, plain topic names when JNDI destinations are
 * off, and that saveState keeps the recording and stubbing modes.
 */
package com.talnoro.a3.jms.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.jms.messages.JMSMapMessageFormatter;
import com.talnoro.a3.jms.messages.JMSMessageFormatter;
import com.talnoro.a3.jms.messages.JMSTextMessageFormatter;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.throwable.GHException;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.Topic;

class JMSResourceFactoryTest {

    private static BrokerService broker;
    private static String url;

    @BeforeAll
    static void startBroker() throws Exception {
        broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        url = broker.addConnector("tcp://127.0.0.1:0").getPublishableConnectString();
        broker.start();
    }

    @AfterAll
    static void stopBroker() throws Exception {
        broker.stop();
    }

    /**
     * jndiName follows the ActiveMQ context form topic.<name> or queue.<name>, and physical is the
     * broker destination; for example, queue.kinds maps the JNDI name kinds to the queue kinds.
     */
    static Config config(String jndiName, String physical) {
        Config c = new SimpleXMLConfig("transport");
        c.set("icf", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        c.set("url", url);
        c.set("cf", "ConnectionFactory");
        // The nesting is initialContextProperties, then messageProperties, then one property with
        // name and value; each child is created from its parent and then attached with addChild.
        Config props = c.createNew("messageProperties");
        Config p = props.createNew("property");
        p.set("name", jndiName);
        p.set("value", physical);
        props.addChild(p);
        Config ctx = c.createNew("initialContextProperties");
        ctx.addChild(props);
        c.addChild(ctx);
        return c;
    }

    /**
     * Builds a body of string fields from name, value pairs, setting the name and value on each
     * field directly.
     */
    static Message body(String... nameValues) {
        Message m = new DefaultMessage();
        for (int i = 0; i < nameValues.length; i += 2) {
            MessageField f = new MessageField();
            f.setName(nameValues[i]);
            f.setValue(nameValues[i + 1]);
            m.add(f);
        }
        return m;
    }

    /**
     * Returns the value of the first field with the given name, or null when none matches, so a
     * missing field fails the assertEquals instead of throwing.
     */
    static Object field(Message m, String name) {
        for (MessageField f : m) {
            if (name.equals(f.getName())) {
                return f.getValue();
            }
        }
        return null;
    }

    @Test
    void textAndMapMessagesGoThroughJndiTopicAndDecompile() throws Exception {
        JMSResourceFactory factory = new JMSResourceFactory(config("topic.orders", "orders.physical"));
        // The JNDI name orders resolves through topic.orders to the physical topic
        // orders.physical.
        Destination topic = factory.createDestination("orders", 0, false);
        assertEquals("orders.physical", ((Topic) topic).getTopicName());
        Connection c = factory.createConnection();
        try {
            // The connection must be started for the consumer to receive.
            c.start();
            Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
            // The consumer is made before sending, because a topic delivers only to subscribers
            // that already exist.
            MessageConsumer consumer = s.createConsumer(topic);
            JMSMessageFormatter text = new JMSTextMessageFormatter();
            JMSMessageFormatter map = new JMSMapMessageFormatter();
            javax.jms.Message out = text.compileToJMSMessage(s, new A3Message(new DefaultMessage(), body("text", "hello")), null);
            // An int property set on the JMS message must come back in messageProperties as the
            // Integer 3.
            out.setIntProperty("count", 3);
            s.createProducer(topic).send(out);
            // The map body's fields id and name become map entries, which are read back by name.
            s.createProducer(topic).send(map.compileToJMSMessage(s, new A3Message(new DefaultMessage(), body("id", "7", "name", "ann")), null));

            // receive waits up to 5 s; messages from one session to one destination arrive in send
            // order, so the text message comes first.
            A3Message got = text.decompileFromJMSMessage(consumer.receive(5000), null).getMessage();
            assertEquals("hello", field(got.getBody(), "text"));
            assertEquals("javax.jms.TextMessage", field(got.getHeader(), "MessageType"));
            assertEquals(3, field((Message) field(got.getHeader(), "messageProperties"), "count"));
            Message fields = (Message) field(got.getHeader(), "jmsHeaderFields");
            // The header records the destination type as Topic and the destination by its physical
            // name.
            assertEquals("Topic", field(fields, "JMSDestinationType"));
            assertEquals("orders.physical", field(fields, "JMSDestination"));

            A3Message gotMap = map.decompileFromJMSMessage(consumer.receive(5000), null).getMessage();
            assertEquals("ann", field(gotMap.getBody(), "name"));
            assertEquals("7", field(gotMap.getBody(), "id"));
        } finally {
            c.close();
        }
    }

    @Test
    void bytesObjectAndStreamMessagesBothWays() throws Exception {
        JMSResourceFactory factory = new JMSResourceFactory(config("queue.kinds", "kinds"));
        // This test uses a queue, with the JNDI name kinds mapped through queue.kinds.
        Destination queue = factory.createDestination("kinds", 0, false);
        // Serialises the Integer 42 so the object formatter can be given it as hex text in the
        // object field.
        java.io.ByteArrayOutputStream serialised = new java.io.ByteArrayOutputStream();
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(serialised)) {
            out.writeObject(Integer.valueOf(42));
        }
        Message bytes = new DefaultMessage();
        MessageField data = new MessageField();
        data.setName("data");
        data.setValue(new byte[] {1, 2, 3});
        bytes.add(data);
        Connection c = factory.createConnection();
        try {
            c.start();
            Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageConsumer consumer = s.createConsumer(queue);
            // Each row holds a formatter, the body it sends and the body field to read back;
            // expected holds each row's expected value in the same order.
            Object[][] cases = {
                {new com.talnoro.a3.jms.messages.JMSBytesMessageFormatter(), bytes, "data"},
                {new com.talnoro.a3.jms.messages.JMSObjectMessageFormatter(), body("object", GeneralUtils.toHex(serialised.toByteArray())), "object"},
                {new com.talnoro.a3.jms.messages.JMSStreamMessageFormatter(), body("object", "x"), "object"},
            };
            // The object formatter gives back the Integer 42, not the hex text it was sent.
            Object[] expected = {new byte[] {1, 2, 3}, 42, "x"};
            for (int i = 0; i < cases.length; i++) {
                JMSMessageFormatter f = (JMSMessageFormatter) cases[i][0];
                // Each case sends one message and receives it before the next case, so each
                // receive gets the message from its own formatter.
                s.createProducer(queue).send(f.compileToJMSMessage(s, new A3Message(new DefaultMessage(), (Message) cases[i][1]), null));
                A3Message got = f.decompileFromJMSMessage(consumer.receive(5000), null).getMessage();
                Object value = field(got.getBody(), (String) cases[i][2]);
                // Byte arrays compare by content only through assertArrayEquals.
                if (value instanceof byte[]) {
                    org.junit.jupiter.api.Assertions.assertArrayEquals((byte[]) expected[i], (byte[]) value);
                } else {
                    assertEquals(expected[i], value);
                }
                // Each formatter labels its result with its own message type.
                assertEquals(f.getMessageType(), field(got.getHeader(), "MessageType"));
            }
        } finally {
            c.close();
        }
    }

    @Test
    void wrongJndiNameIsAClearError() {
        JMSResourceFactory factory = new JMSResourceFactory(config("topic.orders", "orders"));
        // nosuch has no JNDI entry, and the error must name it.
        GHException e = assertThrows(GHException.class, () -> factory.createDestination("nosuch", 0, false));
        assertTrue(e.getMessage().contains("nosuch"), e.getMessage());
    }

    @Test
    void withoutJndiDestinationsTheNameIsATopic() throws Exception {
        Config c = config("queue.q", "q");
        // With JNDI destinations off, the name is not looked up and becomes a topic, even though
        // the configuration holds only a queue entry.
        c.set("useJNDIDestination", false);
        assertInstanceOf(Topic.class, new JMSResourceFactory(c).createDestination("plain", 0, false));
    }

    @Test
    void savedStateKeepsTheRecordingAndStubbingModes() {
        Config c = config("queue.q", "q");
        c.set("recordingMode", JMSRecordingMode.PROXY);
        c.set("stubMode", JMSStubbingMode.SIFT_AND_PASS_THROUGH);
        Config saved = new SimpleXMLConfig("saved");
        // Saving into an empty configuration and building a new factory from it must bring back
        // both modes.
        new JMSResourceFactory(c).saveState(saved);
        JMSResourceFactory reloaded = new JMSResourceFactory(saved);
        assertEquals(JMSRecordingMode.PROXY, reloaded.getRecordingMode());
        assertEquals(JMSStubbingMode.SIFT_AND_PASS_THROUGH, reloaded.getJMSStubbingMode());
    }

    /**
     * A class from the test itself, so the object message must carry a type that is not part of
     * the JMS library.
     */
    static final class Quote implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
        final String symbol = "ACME";
    }

    @Test
    void anObjectMessageCanCarryAnApplicationClass() throws Exception {
        java.io.ByteArrayOutputStream serialised = new java.io.ByteArrayOutputStream();
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(serialised)) {
            out.writeObject(new Quote());
        }
        // The connection is never started, because building a message needs only a session.
        Connection c = new JMSResourceFactory(config("queue.kinds", "kinds")).createConnection();
        try {
            Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
            javax.jms.Message m = new com.talnoro.a3.jms.messages.JMSObjectMessageFormatter()
                    .compileToJMSMessage(s, new A3Message(new DefaultMessage(), body("object", GeneralUtils.toHex(serialised.toByteArray()))), null);
            // getObject deserialises the payload back into a Quote, and its symbol field is read.
            assertEquals("ACME", ((Quote) ((javax.jms.ObjectMessage) m).getObject()).symbol);
        } finally {
            c.close();
        }
    }
}
