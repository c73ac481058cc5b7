/*
 * Tests JMSTopicTransport, made from its template in ServiceRegistry, against one in-memory broker
 * whose plugin refuses any connection that is not user app with password secret. config builds the
 * connection settings, including those credentials and a client ID. message, subscription, text
 * and header build and read the header, property and body layout that the transport uses. The
 * tests cover selector filtering, durable subscriptions, blocking receive with a timeout, reply
 * matching rules, and errors for unknown JNDI names. Each test ends with reinitialise on the
 * transports it made.
 */
package com.talnoro.a3.jms.topic.v102b;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;
import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.BrokerFilter;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.ConnectionContext;
import org.apache.activemq.command.ConnectionInfo;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The topic transport, made through the JMS plug-in's template, on a broker that wants a user. */
class JMSTopicTransportTest {

    private static final CallingContext CTX = new CallingContext();
    private static BrokerService broker;
    private static String url;

    @BeforeAll
    static void startBroker() throws Exception {
        broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        // The filter checks the credentials of each new connection and throws for a wrong user, so
        // a transport connects only if it passes JNDIUser and JNDIPassword through to the broker.
        broker.setPlugins(new BrokerPlugin[] {next -> new BrokerFilter(next) {
            @Override
            public void addConnection(ConnectionContext context, ConnectionInfo info) throws Exception {
                if (!"app".equals(info.getUserName()) || !"secret".equals(info.getPassword())) {
                    throw new SecurityException("unknown user " + info.getUserName());
                }
                // Only accepted connections are passed on to the next broker in the chain.
                super.addConnection(context, info);
            }
        }});
        // Port 0 picks a free port, and url keeps the real address for config.
        url = broker.addConnector("tcp://127.0.0.1:0").getPublishableConnectString();
        broker.start();
    }

    @AfterAll
    static void stopBroker() throws Exception {
        broker.stop();
    }

    /**
     * JMS durable subscriptions need a client ID, so the durable test passes one; the other tests
     * pass an empty string.
     */
    static Config config(String clientID) {
        Config c = new SimpleXMLConfig("transport");
        c.set("icf", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        c.set("url", url);
        c.set("cf", "ConnectionFactory");
        c.set("JNDIUser", "app");
        c.set("JNDIPassword", "secret");
        c.set("clientID", clientID);
        // Without JNDI destinations, the name is used directly as the topic name, so orders or
        // prices need no JNDI entry.
        c.set("useJNDIDestination", false);
        return c;
    }

    static JMSTopicTransport<?> transport(Config config) throws GHException {
        // Casts to JMSTopicTransport because the durable test calls unsubscribeDurable, which is
        // not on the base transport type used elsewhere.
        TransportTemplate template = ServiceRegistry.getService(TransportTemplate.EXTENSION_POINT_ID, "com.talnoro.a3.jms.topic.v102b.JMSTopicTransportTemplate");
        return (JMSTopicTransport<?>) template.create(config);
    }

    /** A text message to a topic; headerFields and then properties as name, value pairs. */
    static A3Message message(String text, String[] headerFields, Object... properties) {
        Message fields = new DefaultMessage();
        for (int i = 0; i < headerFields.length; i += 2) {
            fields.add(headerFields[i], headerFields[i + 1]);
        }
        Message props = new DefaultMessage();
        // Property values keep their Java type, so count 3 goes out as a number and is expected
        // back as the Integer 3, not the string "3".
        for (int i = 0; i < properties.length; i += 2) {
            props.add((String) properties[i], properties[i + 1]);
        }
        A3Message m = new A3Message(new DefaultMessage(), new DefaultMessage());
        m.getHeader().add(new MessageField("jmsHeaderFields", fields));
        m.getHeader().add(new MessageField("messageProperties", props));
        m.getHeader().add("MessageType", "javax.jms.TextMessage");
        m.getBody().add("text", text);
        return m;
    }

    /**
     * An empty selector is passed as it is wherever a test wants no filtering.
     */
    static Config subscription(String topic, String selector) {
        Config c = new SimpleXMLConfig("subscriber");
        c.set("JMSDestination", topic);
        c.set("messageSelector", selector);
        return c;
    }

    static String text(TransportEvent e) {
        return e.getMessage().getBody().getChildString("text");
    }

    static String header(A3Message m, String field) {
        return m.getHeader().getChildString(new String[] {"jmsHeaderFields", field});
    }

    @Test
    void publishedMessagesReachSubscribersWhoseSelectorMatches() throws Exception {
        JMSTopicTransport<?> t = transport(config(""));
        assertTrue(t.isAvailable(), t.getAvailabilityError());
        BlockingQueue<TransportEvent> events = new LinkedBlockingQueue<>();
        // The selector region = 'north' tests the region string property, so only the second
        // message matches.
        t.addMessageListener(CTX, events::add, subscription("orders", "region = 'north'"), null);

        A3Message south = message("to the south", new String[] {"JMSDestination", "orders"}, "region", "south");
        A3Message north = message("to the north", new String[] {"JMSDestination", "orders"}, "region", "north", "count", 3);
        assertTrue(t.publish(CTX, south, null, null));
        assertTrue(t.publish(CTX, north, null, null));

        // The south message was filtered out, so the first event must be the north one.
        TransportEvent e = events.poll(5, TimeUnit.SECONDS);
        assertEquals("to the north", text(e));
        // publish writes the message ID the broker gave back into the caller's header
        assertEquals(header(north, "JMSMessageID"), header(e.getMessage(), "JMSMessageID"));
        // The property comes back inside the received header's messageProperties with its integer
        // type kept.
        assertEquals(3, e.getMessage().getHeader().getChildMessage("messageProperties").get("count").getValue());
        // A further short wait shows the south message never arrives.
        assertNull(events.poll(300, TimeUnit.MILLISECONDS));
        t.reinitialise();
    }

    @Test
    void durableSubscriptionKeepsMessagesUntilUnsubscribed() throws Exception {
        // This is the one transport with a client ID, which durable subscriptions need.
        JMSTopicTransport<?> t = transport(config("durable-client"));
        Config durable = subscription("prices", "");
        durable.set("durableSubscription", true);
        // The durable name is what lets the subscription survive the listener being removed and
        // added again.
        durable.set("durableSubscriptionName", "prices-feed");
        BlockingQueue<TransportEvent> events = new LinkedBlockingQueue<>();
        TransportListener listener = events::add;
        assertTrue(t.isAvailable(), t.getAvailabilityError());
        t.addMessageListener(CTX, listener, durable, null);
        // Removing the listener sends it a NO_MORE_MESSAGES event, while the durable subscription
        // stays registered, as the next steps show.
        t.removeMessageListener(CTX, listener);
        assertEquals(TransportEvent.Type.NO_MORE_MESSAGES, events.poll(5, TimeUnit.SECONDS).getType());

        // Published while no listener is attached; the durable subscription keeps it.
        t.publish(CTX, message("while away", new String[] {"JMSDestination", "prices"}), null, null);
        t.addMessageListener(CTX, listener, durable, null);
        // Adding the listener again with the same durable settings delivers the message that was
        // kept.
        assertEquals("while away", text(events.poll(5, TimeUnit.SECONDS)));

        // unsubscribeDurable is given the subscription name and the topic; the attached listener
        // again gets NO_MORE_MESSAGES.
        t.unsubscribeDurable("prices-feed", "prices");
        assertEquals(TransportEvent.Type.NO_MORE_MESSAGES, events.poll(5, TimeUnit.SECONDS).getType());
        t.publish(CTX, message("after unsubscribing", new String[] {"JMSDestination", "prices"}), null, null);
        t.addMessageListener(CTX, listener, durable, null);
        // The new subscription starts empty, so the message published before it is not delivered.
        assertNull(events.poll(500, TimeUnit.MILLISECONDS));
        t.reinitialise();
    }

    @Test
    void receiveWaitsForTheNextMessageOrGivesNull() throws Exception {
        JMSTopicTransport<?> t = transport(config(""));
        assertTrue(t.isAvailable(), t.getAvailabilityError());
        Config settings = subscription("alerts", "");
        // With no publisher, receive must return null after its 300 ms wait; the 2 s preemptive
        // limit fails the test if it blocks longer.
        assertTimeoutPreemptively(Duration.ofSeconds(2), () -> assertNull(t.receive(CTX, settings, null, Wait.forMillis(300))));

        // Publishing is delayed by 300 ms so that receive has time to subscribe first, because a
        // non-durable topic subscriber gets only messages published after it subscribes.
        new Thread(() -> {
            try {
                Thread.sleep(300);
                t.publish(CTX, message("late alert", new String[] {"JMSDestination", "alerts"}), null, null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).start();
        A3Message received = t.receive(CTX, settings, null, Wait.forMillis(5000));
        assertEquals("late alert", received.getBody().getChildString("text"));
        t.reinitialise();
    }

    /**
     * A responder answers each request on "requests" with a decoy reply (another correlation ID)
     * and then the real one; the requester's listener must get the real reply only.
     */
    @ParameterizedTest(name = "{0}")
    @CsvSource({
        "correlation ID on a temporary topic, correlationIdMatchesRequestToResponse, JMSUseTemporary, true",
        "message ID on a temporary topic, messageIdMatchesRequestToResponse, JMSUseTemporary, true",
        "selector on a named reply topic, correlationIdMatchesRequestToResponse, JMSReply-To, replies"})
    void repliesAreMatchedToTheirRequest(String rule, String matchSetting, String replyField, String replyValue) throws Exception {
        // both ends follow the same rule: the responder echoes the request's ID in JMSCorrelationID
        Config rule1 = config("");
        rule1.set(matchSetting, true);
        Config rule2 = config("");
        rule2.set(matchSetting, true);
        // Request and reply go over two separate transports, each with its own configuration and
        // the same matching rule.
        JMSTopicTransport<?> requester = transport(rule1);
        JMSTopicTransport<?> responder = transport(rule2);
        assertTrue(requester.isAvailable() && responder.isAvailable());
        // Events without a message, such as the end event of reinitialise, are skipped.
        responder.addMessageListener(CTX, e -> {
            if (e.getMessage() != null) {
                try {
                    // The decoy carries its own JMSCorrelationID, which differs from the request's
                    // ID.
                    A3Message decoy = message("decoy", new String[] {"JMSCorrelationID", "someone else"});
                    responder.sendReply(CTX, decoy, e.getMessage(), null);
                    responder.sendReply(CTX, message("re: " + text(e), new String[0]), e.getMessage(), null);
                } catch (GHException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }, subscription("requests", ""), null);

        BlockingQueue<TransportEvent> replies = new LinkedBlockingQueue<>();
        // replyField decides how replies come back: JMSUseTemporary true asks for a temporary
        // topic, and JMSReply-To names the fixed topic replies.
        A3Message request = message("quote", new String[] {"JMSDestination", "requests", replyField, replyValue});
        // sendRequest returns true once the request is sent; the matched reply arrives later
        // through replies::add.
        assertTrue(requester.sendRequest(CTX, request, null, replies::add, null, Wait.forMillis(5000)));
        // The first reply polled must be the real one, which shows the decoy was dropped; rule
        // names the failing case in the message.
        assertEquals("re: quote", text(replies.poll(5, TimeUnit.SECONDS)), rule);
        requester.reinitialise();
        responder.reinitialise();
    }

    @Test
    void wrongJndiNamesGiveClearErrors() throws Exception {
        Config badFactory = config("");
        // A connection factory name with no JNDI entry leaves the transport unavailable; the 10 s
        // limit fails the test if isAvailable blocks.
        badFactory.set("cf", "NoSuchFactory");
        JMSTopicTransport<?> t = transport(badFactory);
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertFalse(t.isAvailable()));
        // The availability error must name the missing factory.
        assertTrue(t.getAvailabilityError().contains("NoSuchFactory"), t.getAvailabilityError());

        Config badTopic = config("");
        // With JNDI destinations on, an unknown topic name still leaves the transport available
        // and fails only at publish, with an error that names the topic.
        badTopic.set("useJNDIDestination", true);
        JMSTopicTransport<?> t2 = transport(badTopic);
        assertTrue(t2.isAvailable(), t2.getAvailabilityError());
        GHException e = assertThrows(GHException.class,
                () -> t2.publish(CTX, message("lost", new String[] {"JMSDestination", "noSuchTopic"}), null, null));
        assertTrue(e.getMessage().contains("noSuchTopic"), e.getMessage());
        t2.reinitialise();
    }
}
