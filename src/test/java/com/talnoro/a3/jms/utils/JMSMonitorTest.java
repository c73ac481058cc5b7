/*
 * Tests monitoring on the topic transport: a recorder's monitor on a topic gets one event for each
 * message another transport sends there, marked PUBLISH, REQUEST or SUBSCRIBE. It reuses the
 * transport, message and on helpers of JMSQueueTransportTest with the topic template and a broker
 * of its own. A named JMSReply-To topic is followed, so later messages on it are recorded as
 * SUBSCRIBE. A temporary reply topic cannot be followed, and a queue transport refuses a monitor.
 */
package com.talnoro.a3.jms.utils;

import static com.talnoro.a3.jms.queue.v102b.JMSQueueTransportTest.message;
import static com.talnoro.a3.jms.queue.v102b.JMSQueueTransportTest.on;
import static com.talnoro.a3.jms.queue.v102b.JMSQueueTransportTest.transport;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.jms.JMSTransport;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.EventController;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.utils.Wait;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Direct recording: a monitor on a topic sees what others publish there, and follows reply-to topics. */
class JMSMonitorTest {

    @Test
    void topicMessagesAreRecordedAsPublishOrRequestAndRepliesFollowed() throws Exception {
        CallingContext ctx = new CallingContext();
        BrokerService broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        // Port 0 picks a free port; url keeps the real address.
        String url = broker.addConnector("tcp://127.0.0.1:0").getPublishableConnectString();
        broker.start();
        String topicTemplate = "com.talnoro.a3.jms.topic.v102b.JMSTopicTransportTemplate";
        JMSTransport<?> recorder = transport(topicTemplate, url);
        // Both transports use the topic template; only app matches replies to requests by
        // correlation ID.
        JMSTransport<?> app = transport(topicTemplate, url, "correlationIdMatchesRequestToResponse");
        BlockingQueue<UnmaskedMonitorEvent> events = new LinkedBlockingQueue<>();
        // Collects each recorded event in arrival order; information reports are ignored.
        MonitorEventListener listener = new MonitorEventListener() {
            public void eventReceived(EventController control, String monitorId, UnmaskedMonitorEvent event) {
                events.add(event);
            }

            public void information(String monitorId, String details, int level, Throwable cause) {
            }
        };
        // Monitor m1 on the recorder watches dynamicTopics/prices; the same id later removes it.
        recorder.addMonitor("m1", on("dynamicTopics/prices"), listener, null, null);

        app.publish(ctx, message("javax.jms.TextMessage", "tick", "JMSDestination", "dynamicTopics/prices"), null, null);
        UnmaskedMonitorEvent e = events.poll(5, TimeUnit.SECONDS);
        // A plain publish with no reply fields is recorded as PUBLISH.
        assertEquals(DirectionType.PUBLISH, e.getDirection());

        // a named reply topic is followed: what comes there is recorded in the other direction
        app.publish(ctx, message("javax.jms.TextMessage", "quote?", "JMSDestination", "dynamicTopics/prices", "JMSReply-To", "dynamicTopics/answers"), null, null);
        // The message itself still counts as PUBLISH; only its JMSReply-To makes the monitor start
        // watching dynamicTopics/answers.
        assertEquals(DirectionType.PUBLISH, events.poll(5, TimeUnit.SECONDS).getDirection());
        app.publish(ctx, message("javax.jms.TextMessage", "42", "JMSDestination", "dynamicTopics/answers"), null, null);
        e = events.poll(5, TimeUnit.SECONDS);
        // A message on the followed reply topic is recorded as SUBSCRIBE, the incoming direction,
        // with its body intact.
        assertEquals(DirectionType.SUBSCRIBE, e.getDirection());
        assertEquals("42", e.getMessage().getBody().getChildString("text"));

        // A request with a temporary reply topic; the reply callback does nothing because no
        // responder is running.
        app.sendRequest(ctx, message("javax.jms.TextMessage", "quote?", "JMSDestination", "dynamicTopics/prices", "JMSUseTemporary", "true"),
                null, r -> { }, null, Wait.forMillis(5000));
        e = events.poll(5, TimeUnit.SECONDS);
        assertEquals(DirectionType.REQUEST, e.getDirection());
        // The description starts with the topic name and then the temporary reply destination,
        // whose broker-given name starts with ID:.
        assertTrue(e.getDescription().startsWith("prices (ID:"), e.getDescription());
        // the broker lets no other connection consume from a temporary topic: the monitor says so
        assertTrue(events.poll(5, TimeUnit.SECONDS).getError().contains("Temporary destination"));
        // removeMonitor returns true for a monitor id that is in use.
        assertTrue(recorder.removeMonitor("m1"));

        // a queue is refused: a monitor would take the messages it should only watch
        JMSTransport<?> queues = transport("com.talnoro.a3.jms.queue.v110.JMSDestinationTransportTemplate", url);
        assertThrows(EventMonitorException.class, () -> queues.addMonitor("m2", on("dynamicQueues/orders"), listener, null, null));
        // This test owns its broker, so its transports are reinitialised before the broker stops.
        recorder.reinitialise();
        app.reinitialise();
        queues.reinitialise();
        broker.stop();
    }
}
