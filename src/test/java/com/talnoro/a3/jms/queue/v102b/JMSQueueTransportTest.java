/*
 * Tests the queue transport made from a registered TransportTemplate against one in-memory
 * ActiveMQ broker, which is started once for the class on a free TCP port. The static helpers
 * transport, message and on build the transport configuration, an outgoing A3Message with its
 * nested header messages, and the destination settings for each call. JMSMonitorTest imports all
 * three, so their signatures are shared with it. Each test sends through the transport, reads the
 * message back with receive or a listener, and ends with reinitialise on the transport, while the
 * broker runs until stopBroker.
 */
package com.talnoro.a3.jms.queue.v102b;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.jms.JMSTransport;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The queue transport from JMSPlugin's template, on an embedded broker; destinations by JNDI name. */
public class JMSQueueTransportTest {

    /**
     * One calling context is passed to every transport call in both tests.
     */
    static final CallingContext CTX = new CallingContext();
    static BrokerService broker;
    static String url;

    @BeforeAll
    static void startBroker() throws Exception {
        broker = new BrokerService();
        // Non-persistent and without JMX, so messages live only in memory and nothing carries over
        // between runs.
        broker.setPersistent(false);
        broker.setUseJmx(false);
        // Port 0 lets the system pick a free port; getPublishableConnectString returns the real
        // address, which url keeps for the transport configurations.
        url = broker.addConnector("tcp://127.0.0.1:0").getPublishableConnectString();
        broker.start();
    }

    @AfterAll
    static void stopBroker() throws Exception {
        broker.stop();
    }

    /**
     * Builds a JNDI-based transport configuration and sets each extra setting name to true; for
     * example, "correlationIdMatchesRequestToResponse" turns on that matching rule. Looks up the
     * template in ServiceRegistry by id and casts what it creates to JMSTransport. The test fails
     * with the transport's own availability error if it cannot connect.
     */
    public static JMSTransport<?> transport(String templateId, String url, String... settings) throws GHException {
        Config c = new SimpleXMLConfig("transport");
        c.set("icf", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        c.set("url", url);
        c.set("cf", "ConnectionFactory");
        // With JNDI destinations, the ActiveMQ context's dynamicQueues/ and dynamicTopics/
        // prefixes decide whether a name becomes a queue or a topic.
        c.set("useJNDIDestination", true);
        for (String s : settings) {
            c.set(s, true);
        }
        TransportTemplate template = ServiceRegistry.getService(TransportTemplate.EXTENSION_POINT_ID, templateId);
        JMSTransport<?> t = (JMSTransport<?>) template.create(c);
        assertTrue(t.isAvailable(), t.getAvailabilityError());
        return t;
    }

    /** A message of the JMS kind given to a destination; header fields as name, value pairs. */
    public static A3Message message(String kind, String text, String... fields) {
        DefaultMessage header = new DefaultMessage();
        // Fields must come in name, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException when the last name is paired.
        for (int i = 0; i < fields.length; i += 2) {
            header.add(fields[i], fields[i + 1]);
        }
        A3Message m = new A3Message(new DefaultMessage(), new DefaultMessage());
        // Both nested header messages are added even when they are empty: jmsHeaderFields carries
        // fields such as JMSDestination, and messageProperties carries the JMS properties.
        // MessageType names the JMS kind, and the payload sits in the body under text.
        m.getHeader().add(new MessageField("jmsHeaderFields", header));
        m.getHeader().add(new MessageField("messageProperties", new DefaultMessage()));
        m.getHeader().add("MessageType", kind);
        m.getBody().add("text", text);
        return m;
    }

    /**
     * Settings for receive and for listeners hold only the destination name.
     */
    public static Config on(String destination) {
        Config c = new SimpleXMLConfig("settings");
        c.set("JMSDestination", destination);
        return c;
    }

    /**
     * Reads one field by path from the nested jmsHeaderFields message, where the transport writes
     * what it found on a received message.
     */
    static String fields(A3Message m, String field) {
        return m.getHeader().getChildString(new String[] {"jmsHeaderFields", field});
    }

    @Test
    void sendReceiveAndRequestReplyOverATemporaryQueue() throws Exception {
        JMSTransport<?> t = transport("com.talnoro.a3.jms.queue.v102b.JMSQueueTransportTemplate", url, "correlationIdMatchesRequestToResponse");
        // Publish takes the destination from the message header; the queue holds the message until
        // receive takes it, waiting up to 5 s.
        t.publish(CTX, message("javax.jms.TextMessage", "work", "JMSDestination", "dynamicQueues/work"), null, null);
        A3Message received = t.receive(CTX, on("dynamicQueues/work"), null, Wait.forMillis(5000));
        assertEquals("work", received.getBody().getChildString("text"));
        // On receipt, the transport records that the message came from a queue.
        assertEquals("Queue", fields(received, "JMSDestinationType"));

        // The responder answers each request on dynamicQueues/requests with "re: " plus the
        // request's text; sendReply is given the request so it can find where the answer goes.
        t.addMessageListener(CTX, e -> {
            try {
                if (e.getMessage() != null) // the end event of reinitialise has none
                    t.sendReply(CTX, message("javax.jms.TextMessage", "re: " + e.getMessage().getBody().getChildString("text")), e.getMessage(), null);
            } catch (GHException ex) {
                // A listener cannot throw checked exceptions, so a failure is wrapped.
                throw new IllegalStateException(ex);
            }
        }, on("dynamicQueues/requests"), null);
        BlockingQueue<TransportEvent> replies = new LinkedBlockingQueue<>();
        // JMSUseTemporary asks for a temporary reply queue; replies::add collects the reply event
        // that the transport matched to this request.
        t.sendRequest(CTX, message("javax.jms.TextMessage", "quote", "JMSDestination", "dynamicQueues/requests", "JMSUseTemporary", "true"),
                null, replies::add, null, Wait.forMillis(5000));
        // poll returns null after 5 s with no reply, and calling getMessage on null then fails the
        // test.
        A3Message reply = replies.poll(5, TimeUnit.SECONDS).getMessage();
        assertEquals("re: quote", reply.getBody().getChildString("text"));
        // The broker names temporary queues starting with ID:, so this prefix shows the reply went
        // to the temporary queue and not to a named one.
        assertTrue(fields(reply, "JMSDestination").startsWith("ID:"), fields(reply, "JMSDestination"));
        t.reinitialise();
    }

    @Test
    void aTopicIsRefusedAndACustomTypeIsMadeByItsFactory() throws Exception {
        JMSTransport<?> t = transport("com.talnoro.a3.jms.queue.v102b.JMSQueueTransportTemplate", url);
        // The queue template refuses a dynamicTopics destination with GHException instead of
        // publishing.
        assertThrows(GHException.class, () -> t.publish(CTX, message("javax.jms.TextMessage", "x", "JMSDestination", "dynamicTopics/news"), null, null));

        // examples.StampedTextDefinition, registered by META-INF/services in the test class path
        t.publish(CTX, message("example.StampedText", "stamped", "JMSDestination", "dynamicQueues/custom"), null, null);
        // The test expects the factory for example.StampedText to write its type name into
        // messageProperties.stampedType, and expects that value to come back on receipt.
        A3Message received = t.receive(CTX, on("dynamicQueues/custom"), null, Wait.forMillis(5000));
        assertEquals("stamped", received.getBody().getChildString("text"));
        assertEquals("example.StampedText", received.getHeader().getChildString(new String[] {"messageProperties", "stampedType"}));
        t.reinitialise();
    }
}
