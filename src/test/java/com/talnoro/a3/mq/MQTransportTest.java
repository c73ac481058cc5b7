package com.talnoro.a3.mq;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.ibm.mq.LocalQueueManagers;
import com.ibm.mq.MQQueueManager;
import com.ibm.rational.rit.spibridge.common.DelegatingLog;
import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.Router;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.mq.control.pcf.QueueManagerAdministratorFactory;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.passthrough.PassThroughBehaviour;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;

class MQTransportTest {

    private static final MQDynamicFormatter FORMATTER = MQDynamicFormatter.getInstance();

    /**
     * The extra settings come as name and value pairs added after the fixed host, port, channel
     * and queue manager. Calling isAvailable here makes each returned transport already connected,
     * or already holding its availability error.
     */
    private static MQTransport transport(String qm, String... settings) throws Exception {
        Config c = new SimpleXMLConfig("transport");
        c.set("Host", "localhost");
        c.set("Port", 1414);
        c.set("Channel", "SYSTEM.DEF.SVRCONN");
        c.set("QueueManager", qm);
        for (int i = 0; i < settings.length; i += 2) {
            c.set(settings[i], settings[i + 1]);
        }
        MQTransport t = (MQTransport) new MQTransportTemplate().create(c);
        t.isAvailable();
        return t;
    }

    private static A3Message message(String queue, String text) {
        Message header = new DefaultMessage();
        header.add("queueName", queue);
        Message body = new DefaultMessage();
        body.add("text", text);
        return new A3Message(header, body);
    }

    /**
     * In these tests mode 100 browses, leaving the message on the queue, and mode 101 takes it
     * off.
     */
    private static Config sub(String queue, int mode) {
        Config c = new SimpleXMLConfig("sub");
        c.set("subQueueName", queue);
        c.set("subMode", mode);
        return c;
    }

    /**
     * Waits up to two seconds, so a missing message fails the test quickly with null instead of
     * hanging.
     */
    private static A3Message receive(Transport t, Config sub) throws Exception {
        return t.receive(new CallingContext(), sub, FORMATTER, Wait.forMillis(2000));
    }

    @Test
    void connectsTestsAndSavesItsSettings() throws Exception {
        LocalQueueManagers.define("TQM1", "A.Q");
        MQTransport t = transport("TQM1");
        assertTrue(t.isAvailable());
        assertTrue(t.testTransport(new StringBuilder()));
        // The saved config is fed back into the template to prove the queue manager and channel
        // survive the round trip.
        Config saved = t.saveState(new SimpleXMLConfig("transport"));
        MQTransport restored = (MQTransport) new MQTransportTemplate().create(saved);
        assertEquals("TQM1", restored.getQueueManagerName());
        assertEquals("SYSTEM.DEF.SVRCONN", restored.getChannel());

        // An undefined queue manager still gives a transport object; the failure is reported
        // through isAvailable and getAvailabilityError.
        MQTransport unknown = transport("NO.SUCH.QM");
        assertFalse(unknown.isAvailable());
        assertNotNull(unknown.getAvailabilityError());
    }

    @Test
    void testOfAnUnknownQueueManagerFailsWithTheAvailabilityError() throws Exception {
        MQTransport t = transport("QMNOPE");
        StringBuilder text = new StringBuilder();
        assertFalse(t.testTransport(text));
        // The test output starts with the stored availability error and includes the MQ reason
        // code 2059 from the failed connect.
        assertTrue(text.toString().startsWith(t.getAvailabilityError()) && text.toString().contains("2059"), text.toString());
    }

    @Test
    void connectsThroughAChannelTableFileOnlyWhereTheFileIsThere(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
        LocalQueueManagers.define("TQM9");
        // The file only needs to exist, so a single byte is written under the channel table's
        // usual file name.
        java.nio.file.Path table = java.nio.file.Files.write(dir.resolve("AMQCLCHL.TAB"), new byte[] {0});
        // The queue manager name is empty in CCDT mode, and ccdtQmPattern names the manager to
        // connect to instead.
        assertTrue(transport("", "connectionConfigType", "CCDT", "ccdtLocation", table.toString(), "ccdtQmPattern", "TQM9").isAvailable());
        MQTransport missing = transport("", "connectionConfigType", "CCDT", "ccdtLocation", dir.resolve("none.tab").toString(), "ccdtQmPattern", "TQM9");
        assertFalse(missing.isAvailable());
        // When the table file is missing, the error names the missing path.
        assertTrue(missing.getAvailabilityError().contains("none.tab"), missing.getAvailabilityError());
    }

    @Test
    void publishesBrowsesAndTakesWithTheHeaderTheQueueManagerSet() throws Exception {
        LocalQueueManagers.define("TQM2", "B.Q");
        MQTransport t = transport("TQM2");
        A3Message out = message("B.Q", "hello");
        t.publish(new CallingContext(), out, FORMATTER, null);
        // Publish writes the message id the queue manager assigned back into the caller's header.
        // That is why it can be compared with what is received later.
        byte[] msgId = (byte[]) out.getHeader().getChild(new String[] {"GrpCoherence", "msgId"}).getValue();
        assertFalse(Arrays.equals(new byte[24], msgId));

        A3Message browsed = receive(t, sub("B.Q", 100));
        assertEquals("hello", browsed.getBody().getChildValue("text"));
        // A browse leaves the depth at one, so the later take still finds the message.
        assertEquals(1, LocalQueueManagers.depth("TQM2", "B.Q"));
        A3Message taken = receive(t, sub("B.Q", 101));
        assertArrayEquals(msgId, (byte[]) taken.getHeader().getChild(new String[] {"GrpCoherence", "msgId"}).getValue());
        assertEquals("B.Q", taken.getHeader().getChildValue("queueName"));
        // The received header leads with a receive timestamp, followed by the MQ fields.
        assertEquals("rcvdTimestamp", taken.getHeader().get(0).getName());
        assertEquals(0, LocalQueueManagers.depth("TQM2", "B.Q"));

        // A blank queue name makes publish throw GHException rather than put anything.
        assertThrows(GHException.class, () -> t.publish(new CallingContext(), message(" ", "x"), FORMATTER, null));
        // Once the only message has been taken, a short receive returns null instead of throwing.
        assertNull(t.receive(new CallingContext(), sub("B.Q", 101), FORMATTER, Wait.forMillis(50)));
    }

    @Test
    void takesOnlyTheMessageTheFilterNames() throws Exception {
        LocalQueueManagers.define("TQM3", "C.Q");
        MQTransport t = transport("TQM3");
        A3Message first = message("C.Q", "first");
        A3Message second = message("C.Q", "second");
        t.publish(new CallingContext(), first, FORMATTER, null);
        t.publish(new CallingContext(), second, FORMATTER, null);
        Config filtered = sub("C.Q", 101);
        Config filter = Config.ensureChild(filtered, "subFilter");
        // Filtering on the second message's id makes the take skip the first message, which is
        // still on the queue and is taken next.
        Config.setValue(second.getHeader().getChild(new String[] {"GrpCoherence", "msgId"}).getValue(), filter, "messageID");
        assertEquals("second", receive(t, filtered).getBody().getChildValue("text"));
        assertEquals("first", receive(t, sub("C.Q", 101)).getBody().getChildValue("text"));
    }

    @Test
    void listenerHearsEachPutOnItsOwnThread() throws Exception {
        LocalQueueManagers.define("TQM4", "D.Q");
        MQTransport t = transport("TQM4");
        BlockingQueue<TransportEvent> events = new LinkedBlockingQueue<>();
        BlockingQueue<Thread> threads = new LinkedBlockingQueue<>();
        CallingContext context = new CallingContext();
        com.talnoro.a3.a3core.TransportListener listener = e -> {
            threads.add(Thread.currentThread());
            events.add(e);
        };
        // The listener is registered before the put, so the event comes from the transport's own
        // receiving thread.
        t.addMessageListener(context, listener, sub("D.Q", 101), FORMATTER);
        t.publish(new CallingContext(), message("D.Q", "heard"), FORMATTER, null);
        // poll with a timeout keeps a missing delivery from blocking the test forever.
        TransportEvent e = events.poll(5, TimeUnit.SECONDS);
        assertEquals("heard", e.getMessage().getBody().getChildValue("text"));
        assertFalse(threads.take() == Thread.currentThread());
        t.removeMessageListener(context, listener);
    }

    @Test
    void requestGetsTheReplyCorrelatedOnItsMessageIdThroughADynamicReplyQueue() throws Exception {
        LocalQueueManagers.define("TQM5", "SVC.IN");
        MQTransport t = transport("TQM5");
        // The responder takes the request and replies through sendReply, which routes the answer
        // by using the request's reply fields.
        Thread responder = new Thread(() -> {
            try {
                A3Message request = receive(t, sub("SVC.IN", 101));
                Message header = new DefaultMessage();
                // The reply header carries an empty GrpCoherence group, so the correlation id
                // checked below has to come from the request.
                header.add("GrpCoherence", new DefaultMessage());
                Message body = new DefaultMessage();
                body.add("text", "re: " + request.getBody().getChildValue("text"));
                t.sendReply(new CallingContext(), new A3Message(header, body), request, FORMATTER);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        responder.start();
        A3Message request = message("SVC.IN", "ping");
        Message report = new DefaultMessage();
        // An empty reply queue plus the dynamic flag makes sendRequest open a temporary queue for
        // the reply.
        report.add("replyQueue", "");
        report.add("replyQueueIsDynamic", "true");
        request.getHeader().add("GrpReport", report);
        BlockingQueue<TransportEvent> replies = new LinkedBlockingQueue<>();
        t.sendRequest(new CallingContext(), request, FORMATTER, replies::add, FORMATTER, Wait.forMillis(5000));
        A3Message reply = replies.poll(5, TimeUnit.SECONDS).getMessage();
        assertEquals("re: ping", reply.getBody().getChildValue("text"));
        // Reply queue names created this way start with "AMQ.", as for the dynamic names in the
        // template test.
        assertTrue(String.valueOf(reply.getHeader().getChildValue("queueName")).startsWith("AMQ."));
        // The reply is correlated on the request's message id, which appears as the reply's
        // correlation id.
        assertArrayEquals((byte[]) request.getHeader().getChild(new String[] {"GrpCoherence", "msgId"}).getValue(),
                (byte[]) reply.getHeader().getChild(new String[] {"GrpCoherence", "correlId"}).getValue());
    }

    @Test
    void aDynamicReplyQueueIsNamedInTheRequestEvenWithoutAReplyQueueField() throws Exception {
        LocalQueueManagers.define("TQM10", "SVC.IN");
        MQTransport t = transport("TQM10");
        A3Message request = message("SVC.IN", "ping");
        Message report = new DefaultMessage();
        report.add("replyQueueIsDynamic", "true");
        request.getHeader().add("GrpReport", report);
        // The listener ignores replies. Only the request left on SVC.IN matters here.
        t.sendRequest(new CallingContext(), request, FORMATTER, e -> { }, FORMATTER, Wait.forMillis(5000));
        A3Message sent = receive(t, sub("SVC.IN", 101));
        // Even with no replyQueue field, the request that reaches the queue names a dynamic "AMQ."
        // reply queue.
        assertTrue(String.valueOf(sent.getHeader().getChildString(new String[] {"GrpReport", "replyQueue"})).startsWith("AMQ."));
    }

    @Test
    void putsAgainOnAFreshConnectionAfterTheQueueManagerBrokeThePooledOne() throws Exception {
        LocalQueueManagers.define("TQM6", "E.Q");
        MQTransport t = transport("TQM6");
        t.publish(new CallingContext(), message("E.Q", "1"), FORMATTER, null);
        // After the pooled connection is broken, the next publish must connect again rather than
        // fail. Both messages therefore reach the queue.
        LocalQueueManagers.breakConnections("TQM6");
        t.publish(new CallingContext(), message("E.Q", "2"), FORMATTER, null);
        assertEquals(2, LocalQueueManagers.depth("TQM6", "E.Q"));
    }

    @Test
    void listsApplicationQueueNamesByPrefix() throws Exception {
        LocalQueueManagers.define("TQM7", "ORDERS.IN", "ORDERS.OUT", "PAY.IN", "SYSTEM.ADMIN.Q");
        // An alias queue that matches the prefix is listed along with the local queues. Sorting
        // makes the check independent of listing order.
        LocalQueueManagers.defineAlias("TQM7", "ORDERS.ALIAS", "ORDERS.IN");
        assertEquals(Arrays.asList("ORDERS.ALIAS", "ORDERS.IN", "ORDERS.OUT"), transport("TQM7").getQueueNames("ORDERS").stream().sorted().toList());
        // The "SYSTEM" prefix finds nothing, so the SYSTEM.ADMIN.Q defined above is left out of
        // the listing.
        assertEquals(Arrays.asList(), transport("TQM7").getQueueNames("SYSTEM"));
    }

    @Test
    void stubTakesDivertedPutsAndPassesThemThroughOrDiscardsThem() throws Exception {
        LocalQueueManagers.define("TQM8", "ORDERS");
        // The name list created here is what the stub's divert rules are stored in on this queue
        // manager. It must exist before the router is built.
        new QueueManagerAdministratorFactory(new MQQueueManager("TQM8", new Hashtable<>())).create(null, null).createNameList("rit.divert.rules");
        // stubMode EXIT makes puts to the stubbed queue be diverted rather than delivered.
        MQTransport t = transport("TQM8", "stubMode", "EXIT");
        Router router = new MQProxyRoutingRuleFactory().create(new DelegatingLog(java.util.logging.Logger.getLogger("test")),
                sub("ORDERS", 101), null, t, "orders");
        // The router rewrites the subscription so that receives read the diverted messages, not
        // the original queue.
        Config stubSub = router.modifySubscribeConfig(sub("ORDERS", 101));
        router.start();
        t.publish(new CallingContext(), message("ORDERS", "one"), FORMATTER, null);
        t.publish(new CallingContext(), message("ORDERS", "two"), FORMATTER, null);
        // While the router runs, both puts are diverted and the real queue stays empty.
        assertEquals(0, LocalQueueManagers.depth("TQM8", "ORDERS"));

        A3Message one = receive(t, stubSub);
        // DELAY hands "one" on to its real destination, while "two" is dropped with DISCARD.
        t.getSupervisor().passThrough(new CallingContext(), one, FORMATTER, new PassThroughProperties(PassThroughBehaviour.DELAY));
        A3Message two = receive(t, stubSub);
        assertEquals("two", two.getBody().getChildValue("text"));
        t.getSupervisor().passThrough(new CallingContext(), two, FORMATTER, new PassThroughProperties(PassThroughBehaviour.DISCARD));
        // After the router stops, only the passed-through message is on the queue and a second
        // receive finds nothing.
        router.stop();
        assertEquals("one", receive(t, sub("ORDERS", 101)).getBody().getChildValue("text"));
        assertNull(t.receive(new CallingContext(), sub("ORDERS", 101), FORMATTER, Wait.forMillis(50)));

        // Without a transport in stub mode the factory builds no router and returns null.
        assertNull(new MQProxyRoutingRuleFactory().create(null, sub("ORDERS", 101), null, transport("TQM8"), "direct"));
    }
}
