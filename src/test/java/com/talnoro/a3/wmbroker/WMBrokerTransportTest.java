/*
 * Runs WMBrokerTransport clients against a broker at localhost:6849, covering publish, delivery to
 * one client, request and reply, monitoring and the connection test. Helpers build the transport
 * and subscription configs and events that carry one string field "n", and received() reads that
 * field back from a queue. Each test uses its own broker name, so its clients do not share
 * subscriptions with other tests. Listeners feed LinkedBlockingQueues that the tests poll with a
 * timeout, so a missing delivery becomes a null or a failed assertion rather than a hang.
 */
package com.talnoro.a3.wmbroker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.activesw.api.client.BrokerServer;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.EventController;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.utils.Wait;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class WMBrokerTransportTest {

    /**
     * The client group is always "tests"; only the broker name and client ID change, which makes
     * each transport a separate client.
     */
    static Config config(String broker, String clientId) {
        Config c = new SimpleXMLConfig("transport");
        c.set("url", "localhost:6849");
        c.set("broker", broker);
        c.set("client_group", "tests");
        c.set("client_id", clientId);
        return c;
    }

    /**
     * The transport must be available at once, and if it is not, the availability error is the
     * failure message.
     */
    static WMBrokerTransport transport(String broker, String clientId) throws Exception {
        WMBrokerTransport t = (WMBrokerTransport) new WMBrokerTransportTemplate().create(config(broker, clientId));
        assertTrue(t.isAvailable(), t.getAvailabilityError());
        return t;
    }

    static Config subscription(String eventType) {
        Config c = new SimpleXMLConfig("subscriber");
        c.set("eventType", eventType);
        return c;
    }

    /** An event of the type with a field n = value; published, or delivered to dest. */
    static A3Message event(String type, String value, String dest) {
        // The header flag "publish" is true only when dest is null. For example, event("T::Note",
        // "for b", "b") gives publish=false and destClient="b".
        A3Message m = new A3Message(new DefaultMessage(), new DefaultMessage());
        m.getBody().add("__typeName", type);
        MessageField f = new MessageField("n", value);
        // The "String" meta type sets how the formatter encodes field n.
        f.setMetaType("String");
        m.getBody().add(f);
        m.getHeader().add("publish", dest == null);
        if (dest != null) {
            m.getHeader().add("destClient", dest);
        }
        return m;
    }

    /**
     * Returns null on timeout, so callers can assert that nothing arrived.
     */
    static String received(BlockingQueue<TransportEvent> q, long millis) throws InterruptedException {
        TransportEvent e = q.poll(millis, TimeUnit.MILLISECONDS);
        return e == null ? null : e.getMessage().getBody().getChildString("n");
    }

    @Test
    void publishesToSubscribersAndResubscribesAfterReconnect() throws Exception {
        WMBrokerTransport sub = transport("pubsub", "sub");
        WMBrokerTransport pub = transport("pubsub", "pub");
        BlockingQueue<TransportEvent> got = new LinkedBlockingQueue<>();
        // The subscription is registered before anything is published, so "one" must reach this
        // queue within five seconds.
        sub.addMessageListener(null, got::add, subscription("T::Order"), null);
        pub.publish(null, event("T::Order", "one", null), new WMBrokerMessageFormatter(), null);
        assertEquals("one", received(got, 5000));

        // After the broker restart no listener is added again, so "two" only arrives if sub
        // reconnects and restores its subscription by itself.
        BrokerServer.get("localhost:6849", "pubsub").restart();
        pub.publish(null, event("T::Order", "two", null), new WMBrokerMessageFormatter(), null);
        assertEquals("two", received(got, 5000));
    }

    @Test
    void deliversOnlyToTheNamedClient() throws Exception {
        WMBrokerTransport a = transport("deliver", "a");
        WMBrokerTransport b = transport("deliver", "b");
        WMBrokerTransport pub = transport("deliver", "pub");
        BlockingQueue<TransportEvent> toA = new LinkedBlockingQueue<>();
        BlockingQueue<TransportEvent> toB = new LinkedBlockingQueue<>();
        a.addMessageListener(null, toA::add, subscription("T::Note"), null);
        b.addMessageListener(null, toB::add, subscription("T::Note"), null);
        // Both a and b subscribe to T::Note, but the event names b in destClient with
        // publish=false.
        pub.publish(null, event("T::Note", "for b", "b"), new WMBrokerMessageFormatter(), null);
        assertEquals("for b", received(toB, 5000));
        // Only 300 ms is waited here, after b has already received its copy.
        assertNull(received(toA, 300));
    }

    @Test
    void requestGetsTheReplyOfTheReplyType() throws Exception {
        WMBrokerTransport requester = transport("rr", "requester");
        WMBrokerTransport responder = transport("rr", "responder");
        // The reply is sent from inside the listener; checked exceptions are wrapped because the
        // listener cannot throw them.
        responder.addMessageListener(null, e -> {
            try {
                responder.sendReply(null, event("T::Reply", "re " + e.getMessage().getBody().getChildString("n"), null),
                        e.getMessage(), new WMBrokerMessageFormatter());
            } catch (Exception x) {
                throw new IllegalStateException(x);
            }
        }, subscription("T::Request"), null);

        A3Message request = event("T::Request", "ping", null);
        // The header names the event type to wait for as the reply, with envelope off and an empty
        // filter.
        request.getHeader().add("eventType", "T::Reply");
        request.getHeader().add("envelope", false);
        request.getHeader().add("filter", "");
        BlockingQueue<TransportEvent> replies = new LinkedBlockingQueue<>();
        // The responder builds its reply text from the request's n, so "ping" must come back as
        // "re ping".
        assertTrue(requester.sendRequest(null, request, new WMBrokerMessageFormatter(), replies::add,
                new WMBrokerMessageFormatter(), Wait.forMillis(5000)));
        assertEquals("re ping", received(replies, 5000));
    }

    @Test
    void monitorEmitsAnEventPerBrokerEvent() throws Exception {
        WMBrokerTransport recorder = transport("rec", "recorder");
        WMBrokerTransport pub = transport("rec", "pub");
        BlockingQueue<UnmaskedMonitorEvent> events = new LinkedBlockingQueue<>();
        Config monitor = new SimpleXMLConfig("monitor");
        monitor.set("eventType", "T::Audit");
        // Monitor "m1" watches T::Audit; only received events are queued, and information
        // callbacks are ignored.
        recorder.addMonitor("m1", monitor, new MonitorEventListener() {
            @Override
            public void eventReceived(EventController control, String monitorId, UnmaskedMonitorEvent event) {
                events.add(event);
            }

            @Override
            public void information(String monitorId, String details, int level, Throwable cause) {
            }
        }, DirectionType.UNKNOWN, null);
        pub.publish(null, event("T::Audit", "seen", null), new WMBrokerMessageFormatter(), null);
        // poll returns null after five seconds, and the next line then fails with a
        // NullPointerException.
        UnmaskedMonitorEvent e = events.poll(5, TimeUnit.SECONDS);
        assertEquals("T::Audit", e.getDescription());
        assertEquals("seen", e.getMessage().getBody().getChildString("n"));
    }

    @Test
    void testsTheConnectionAndDescribesAPercentSign() throws Exception {
        StringBuilder details = new StringBuilder();
        assertTrue(transport("conn", "tester").testTransport(details));
        assertEquals("The connection test was successful.", details.toString());
        // A broker name containing '%' must appear literally in the long description, followed by
        // "at" and the URL.
        assertEquals("Broker 100% at localhost:6849", new WMBrokerTransportTemplate().getLongDescription(config("100%", "x")));
    }
}
