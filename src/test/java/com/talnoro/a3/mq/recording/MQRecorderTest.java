/*
 * Tests each recording mode of MQTransport: browse, proxy, mirror, dynamic mirror and alias, each
 * on an in-process queue manager named after its mode. Each test uses start to define queues and
 * add a monitor, put to send a request or reply, and next to read the resulting event as text. It
 * then uses take to consume what is left on a queue, which shows whether the mode left, forwarded
 * or restored the messages. next saves each request's correlation value and put copies it into a
 * reply's correlation id. A reply can therefore only be put after its request event has been read,
 * or after the correlation has been set directly.
 */
package com.talnoro.a3.mq.recording;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.ibm.mq.LocalQueueManagers;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.talnoro.a3.mq.MQTransport;
import com.talnoro.a3.mq.control.pcf.QueueDetails;
import com.talnoro.a3.mq.control.pcf.QueueManagerAdministratorFactory;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.EventController;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;

/** Transport recording by mode: a request and its reply put by the test come back as monitor events. */
class MQRecorderTest {

    /**
     * Monitor events and information messages both land here, so next may return an "information:
     * ..." string where an event was expected.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    /**
     * Set by start from the mode, so each mode gets its own queue manager, e.g. "BROWSE" gives
     * "RECBROWSE".
     */
    private String qm;
    private MQTransport transport;
    /**
     * Holds the hex correlation value of the last request event; put turns it back into bytes for
     * the reply.
     */
    private String requestCorrelation;

    private final MonitorEventListener listener = new MonitorEventListener() {
        @Override
        public void eventReceived(EventController control, String monitorId, UnmaskedMonitorEvent event) {
            events.add(event);
        }

        @Override
        public void information(String monitorId, String details, int level, Throwable cause) {
            events.add("information: " + details);
        }
    };

    /**
     * Starts a monitor on the queue with the transport in the recording mode; a reply queue given
     * is recorded from the start, else replies are followed from each request's reply-to.
     */
    private void start(String mode, String queue, String replyQueue) throws Exception {
        qm = "REC" + mode;
        // The ".GH" queues are the suffixed queues the proxy test puts requests on and sends
        // replies through.
        LocalQueueManagers.define(qm, "APP.Q", "APP.REPLY", "APP.Q.GH", "APP.REPLY.GH");
        // These aliases resolve to APP.Q and APP.REPLY and are used by the alias test.
        LocalQueueManagers.defineAlias(qm, "APP.ALIAS", "APP.Q");
        LocalQueueManagers.defineAlias(qm, "APP.RALIAS", "APP.REPLY");
        Config c = new SimpleXMLConfig("transport");
        c.set("Host", "localhost");
        c.set("Channel", "SYSTEM.DEF.SVRCONN");
        c.set("QueueManager", qm);
        c.set("rType", mode);
        // The transport is assigned before addMonitor, so it is usable even when adding the
        // monitor throws.
        transport = new MQTransport(c);
        Config sub = new SimpleXMLConfig("sub");
        sub.set("subQueueName", queue);
        if (replyQueue != null) {
            sub.set("replyQueue", replyQueue);
        }
        // "m1" is the monitor id each test later passes to removeMonitor.
        transport.addMonitor("m1", sub, listener, DirectionType.REQUEST, null);
    }

    /** Puts a request (reply-to given) or, with a null reply-to, the reply to the last request. */
    private MQMessage put(String queue, String text, String replyTo) throws Exception {
        MQQueueManager m = new MQQueueManager(qm, new Hashtable<>());
        MQMessage msg = new MQMessage();
        msg.format = "MQSTR   ";
        // A null reply-to marks a reply: it gets type 2, an empty reply-to and the saved request
        // correlation; a request gets type 1 and its reply-to.
        msg.messageType = replyTo == null ? 2 : 1;
        msg.replyToQueueName = replyTo == null ? "" : replyTo;
        if (replyTo == null) {
            msg.correlationId = com.talnoro.utils.GeneralUtils.fromHex(requestCorrelation);
        }
        msg.writeString(text);
        MQQueue q = m.accessQueue(queue, 16);
        q.put(msg);
        q.close();
        m.disconnect();
        return msg;
    }

    /** The next event as "direction description text", checking its correlation value. */
    private String next() throws InterruptedException {
        // A timeout gives null, which comes back as the string "null" and fails the caller's
        // comparison instead of throwing.
        Object e = events.poll(20, TimeUnit.SECONDS);
        if (!(e instanceof UnmaskedMonitorEvent)) {
            return String.valueOf(e);
        }
        UnmaskedMonitorEvent u = (UnmaskedMonitorEvent) e;
        // A reply must carry the correlation saved from the request before it, so a reply read
        // without its request fails here.
        if (u.getDirection() == DirectionType.REQUEST) {
            requestCorrelation = u.getCorrelationValue();
        } else {
            assertEquals(requestCorrelation, u.getCorrelationValue());
        }
        // For example, a request on APP.Q with reply-to APP.REPLY and body "order" gives "REQUEST
        // APP.Q (APP.REPLY) order".
        return u.getDirection() + " " + u.getDescription() + " " + u.getMessage().getBody().getChildValue("text");
    }

    private String take(String queue) throws Exception {
        MQQueueManager m = new MQQueueManager(qm, new Hashtable<>());
        MQQueue q = m.accessQueue(queue, 2);
        MQMessage msg = new MQMessage();
        MQGetMessageOptions gmo = new MQGetMessageOptions();
        gmo.options = 1;
        // The get waits up to 3000 ms. The result ends with the reply-to so tests can see
        // rewrites, e.g. "order reply-to APP.REPLY.GH" in proxy mode.
        gmo.waitInterval = 3000;
        q.get(msg, gmo);
        q.close();
        return msg.readStringOfByteLength(msg.getDataLength()) + " reply-to " + msg.replyToQueueName;
    }

    @Test
    void browseLeavesTheMessagesForTheirConsumers() throws Exception {
        start("BROWSE", "APP.Q", null);
        put("APP.Q", "order", "APP.REPLY");
        assertEquals("REQUEST APP.Q (APP.REPLY) order", next());
        put("APP.REPLY", "done", null);
        assertEquals("REPLY APP.REPLY done", next());
        // The monitor is removed before taking, so both messages found afterwards show the browse
        // left them for their consumers.
        transport.removeMonitor("m1");
        assertEquals("order reply-to APP.REPLY", take("APP.Q"));
        assertEquals("done reply-to ", take("APP.REPLY"));
    }

    @Test
    void browseRecordsAReplyAlreadyOnTheReplyQueue() throws Exception {
        qm = "RECBROWSE";
        LocalQueueManagers.define(qm, "APP.EARLY");
        // No request precedes this reply, so the correlation put copies into it is set directly.
        requestCorrelation = "0123456789ABCDEF0123456789ABCDEF0123456789ABCDEF";
        put("APP.EARLY", "early", null);
        // Each start browses the queue afresh and must record the reply; 50 starts show a browse
        // that runs before the monitor listens.
        for (int i = 0; i < 50; i++) {
            start("BROWSE", "APP.Q", "APP.EARLY");
            assertEquals("REPLY APP.EARLY early", next());
            transport.removeMonitor("m1");
        }
        // After 50 recorded starts the reply is still on the queue, and it is taken once here.
        assertEquals("early reply-to ", take("APP.EARLY"));
    }

    @Test
    void proxyRecordsAndForwardsWithTheSuffixedReplyQueue() throws Exception {
        start("PROXY", "APP.Q", null);
        // The client puts to APP.Q.GH. The test expects the request on APP.Q with its reply-to
        // changed to APP.REPLY.GH, and the reply put there to arrive on APP.REPLY.
        put("APP.Q.GH", "order", "APP.REPLY");
        assertEquals("REQUEST APP.Q (APP.REPLY) order", next());
        assertEquals("order reply-to APP.REPLY.GH", take("APP.Q"));
        put("APP.REPLY.GH", "done", null);
        assertEquals("REPLY APP.REPLY done", next());
        assertEquals("done reply-to ", take("APP.REPLY"));
        transport.removeMonitor("m1");
    }

    /**
     * Shared by both mirror modes. After removeMonitor, the request must still be on APP.Q and the
     * intercept namelist must be empty. A further request must also give no event within 300 ms.
     */
    private void mirror(String mode) throws Exception {
        start(mode, "APP.Q", "APP.REPLY");
        put("APP.Q", "order", "APP.REPLY");
        assertEquals("REQUEST APP.Q (APP.REPLY) order", next());
        put("APP.REPLY", "done", null);
        assertEquals("REPLY APP.REPLY done", next());
        transport.removeMonitor("m1");
        assertEquals("order reply-to APP.REPLY", take("APP.Q"));
        assertTrue(new QueueManagerAdministratorFactory(new MQQueueManager(qm, new Hashtable<>())).create(null, null)
                .getNamelistDetails("com.zaldarex.intercept").getNames().isEmpty());
        put("APP.Q", "unrecorded", "APP.REPLY");
        assertNull(events.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    void mirrorRecordsCopiesFromTheInterceptRule() throws Exception {
        mirror("MIRROR");
    }

    @Test
    void dynamicMirrorRecordsCopiesOnADynamicQueue() throws Exception {
        mirror("DYNAMIC_MIRROR");
    }

    @Test
    void aliasReRoutesThroughATopicAndRestoresTheAlias() throws Exception {
        // The request is put on the alias APP.ALIAS and recorded under that name, but it is taken
        // from APP.Q, the alias's base queue.
        start("ALIAS", "APP.ALIAS", "APP.RALIAS");
        put("APP.ALIAS", "order", "APP.RALIAS");
        assertEquals("REQUEST APP.ALIAS (APP.RALIAS) order", next());
        assertEquals("order reply-to APP.RALIAS", take("APP.Q"));
        put("APP.RALIAS", "done", null);
        assertEquals("REPLY APP.RALIAS done", next());
        transport.removeMonitor("m1");
        // After removal the alias must target the queue APP.Q again.
        QueueDetails alias = new QueueManagerAdministratorFactory(new MQQueueManager(qm, new Hashtable<>())).create(null, null)
                .getQueueDetails("APP.ALIAS");
        assertEquals(QueueDetails.TargetType.Queue, alias.getTargetType());
        assertEquals("APP.Q", alias.getTargetName());
    }

    @Test
    void aFailedReplyQueueLeavesNoMonitorRunning() throws Exception {
        // start throws because the reply queue does not exist. The checks below show no monitor
        // kept running on APP.Q and none is left registered under "m1".
        assertThrows(EventMonitorException.class, () -> start("BROWSE", "APP.Q", "NO.SUCH.REPLY"));
        put("APP.Q", "order", "APP.REPLY");
        assertNull(events.poll(1, TimeUnit.SECONDS));
        assertFalse(transport.removeMonitor("m1"));
        // The request is still on APP.Q because nothing consumed it.
        assertEquals("order reply-to APP.REPLY", take("APP.Q"));
    }
}
