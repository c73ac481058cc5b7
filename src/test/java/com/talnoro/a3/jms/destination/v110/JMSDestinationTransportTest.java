/*
 * Runs the JMS 1.1 destination transport against an embedded in-memory broker. A listener on a
 * dynamic topic receives a published text message whose header marks it as a topic. A request to a
 * dynamic queue with a temporary reply destination is then answered by a listener on the same
 * transport. The message builder and destination filter come from the JMS queue transport test.
 */
package com.talnoro.a3.jms.destination.v110;

import static com.talnoro.a3.jms.queue.v102b.JMSQueueTransportTest.message;
import static com.talnoro.a3.jms.queue.v102b.JMSQueueTransportTest.on;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.jms.JMSTransport;
import com.talnoro.a3.jms.queue.v102b.JMSQueueTransportTest;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The JMS 1.1 transport: queues and topics through one connection. */
class JMSDestinationTransportTest {

    @Test
    void topicsAndQueuesAndARequestWithItsOwnTemporaryQueue() throws Exception {
        CallingContext ctx = new CallingContext();
        BrokerService broker = new BrokerService();
        // Persistence and JMX are both off, so the broker keeps messages in memory and registers
        // no management beans.
        broker.setPersistent(false);
        broker.setUseJmx(false);
        // Port 0 on the connector leaves the choice of port to the system, and the transport is
        // given the connector's connect string.
        String url = broker.addConnector("tcp://127.0.0.1:0").getPublishableConnectString();
        broker.start();
        // no correlation rule: each request gets its own temporary destination and takes any reply on it
        JMSTransport<?> t = JMSQueueTransportTest.transport("com.talnoro.a3.jms.queue.v110.JMSDestinationTransportTemplate", url);
        BlockingQueue<TransportEvent> news = new LinkedBlockingQueue<>();
        t.addMessageListener(ctx, news::add, on("dynamicTopics/news"), null);
        t.publish(ctx, message("javax.jms.TextMessage", "headline", "JMSDestination", "dynamicTopics/news"), null, null);
        TransportEvent e = news.poll(5, TimeUnit.SECONDS);
        // The destination kind sits in JMSDestinationType, nested under jmsHeaderFields.
        assertEquals("Topic", e.getMessage().getHeader().getChildString(new String[] {"jmsHeaderFields", "JMSDestinationType"}));

        // Each request on the queue is answered with "done", passing the request so the reply goes
        // where it asks. GHException is rethrown unchecked because the listener cannot throw it.
        t.addMessageListener(ctx, r -> {
            try {
                if (r.getMessage() != null) // the end event of reinitialise has none
                    t.sendReply(ctx, message("javax.jms.TextMessage", "done"), r.getMessage(), null);
            } catch (GHException ex) {
                throw new IllegalStateException(ex);
            }
        }, on("dynamicQueues/jobs"), null);
        BlockingQueue<TransportEvent> replies = new LinkedBlockingQueue<>();
        // JMSUseTemporary set to "true" makes the request use a temporary reply destination.
        t.sendRequest(ctx, message("javax.jms.TextMessage", "job", "JMSDestination", "dynamicQueues/jobs", "JMSUseTemporary", "true"),
                null, replies::add, null, Wait.forMillis(5000));
        assertEquals("done", replies.poll(5, TimeUnit.SECONDS).getMessage().getBody().getChildString("text"));
        // Reinitialising before the broker stops lets the transport shut down while the broker is
        // still reachable.
        t.reinitialise();
        broker.stop();
    }
}
