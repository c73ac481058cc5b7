/*
 * Checks queue-manager-wide recording. Puts on queues whose names match a pattern come back
 * through a listener as events, and puts of one application type are skipped. Removing the monitor
 * leaves the intercept namelist empty and stops further events. The listener formats each event or
 * information call as one string on a shared queue, and the tests poll that queue in order.
 * Without a config every queue is recorded, and a broken connection is reported as information.
 */
package com.talnoro.ghTester.recordingstudio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.ibm.mq.LocalQueueManagers;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.talnoro.a3.mq.MQTransport;
import com.talnoro.a3.mq.control.pcf.QueueManagerAdministratorFactory;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.EventController;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;

/** Queue-manager-wide recording: puts on the queues of a pattern come back as events. */
class MQQueueManagerEventSourceTest {

    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    private final MonitorEventListener listener = new MonitorEventListener() {
        @Override
        public void eventReceived(EventController control, String monitorId, UnmaskedMonitorEvent event) {
            // Each event becomes: direction, description (the queue name), the body's "text"
            // value, and whether a Properties header is present.
            events.add(event.getDirection() + " " + event.getDescription() + " "
                    + event.getMessage().getBody().getChildValue("text") + " "
                    + (event.getMessage().getHeader().get("Properties") != null));
        }

        @Override
        public void information(String monitorId, String details, int level, Throwable cause) {
            events.add("information: " + details);
        }
    };

    private static void put(MQQueueManager qm, String queue, String text, int putApplType) throws Exception {
        MQMessage m = new MQMessage();
        // The MQ format field is eight characters wide, hence the padded value.
        m.format = "MQSTR   ";
        m.putApplicationType = putApplType;
        m.putApplicationName = "amqpcsea";
        m.writeString(text);
        MQPutMessageOptions pmo = new MQPutMessageOptions();
        // Type 7 puts use the extra option value both in the put options and OR-ed into the open
        // options; every other type puts with no options.
        pmo.options = putApplType == 7 ? 2048 : 0;
        MQQueue q = qm.accessQueue(queue, 16 | pmo.options);
        q.put(m, pmo);
        q.close();
    }

    static MQQueueManagerEventSource source(String queueManager) throws Exception {
        Config tc = new SimpleXMLConfig("transport");
        tc.set("Host", "localhost");
        tc.set("Channel", "SYSTEM.DEF.SVRCONN");
        tc.set("QueueManager", queueManager);
        return new MQQueueManagerEventSource(new MQTransport(tc));
    }

    @Test
    void recordsPutsOnTheQueuesOfThePatternSkippingAdministrationAndTearsDown() throws Exception {
        LocalQueueManagers.define("QMWIDE", "ORDERS.IN", "ORDERS.OUT", "PAY.IN");
        MQQueueManagerEventSource source = source("QMWIDE");
        Config monitor = new SimpleXMLConfig("monitor");
        monitor.set("queues", "ORDERS");
        // The monitor id "qm1" is what removeMonitor uses later.
        source.addMonitor("qm1", monitor, listener, null, null);

        MQQueueManager qm = new MQQueueManager("QMWIDE", new Hashtable<>());
        put(qm, "ORDERS.IN", "order", 28);
        put(qm, "PAY.IN", "pay", 28);
        put(qm, "ORDERS.OUT", "command server", 7);
        put(qm, "ORDERS.OUT", "shipped", 28);
        // The queue is polled first in, first out: order, then shipped. PAY.IN falls outside the
        // pattern and the type 7 put is skipped, so neither shows up between them.
        assertEquals("UNKNOWN ORDERS.IN order false", events.poll(5, TimeUnit.SECONDS));
        assertEquals("UNKNOWN ORDERS.OUT shipped false", events.poll(5, TimeUnit.SECONDS));

        source.removeMonitor("qm1");
        // After removal the intercept namelist holds no names, so removal undid what addMonitor
        // set up on the queue manager.
        assertTrue(new QueueManagerAdministratorFactory(qm).create(null, null)
                .getNamelistDetails("com.zaldarex.intercept").getNames().isEmpty());
        put(qm, "ORDERS.IN", "after", 28);
        // A put after removal yields no event within 700 ms.
        assertNull(events.poll(700, TimeUnit.MILLISECONDS));
        // ORDERS.IN still holds both "order" and "after", so recording left the messages on the
        // queue.
        assertEquals(2, LocalQueueManagers.depth("QMWIDE", "ORDERS.IN"));
    }

    @Test
    void withoutAConfigRecordsEveryQueueAndTellsWhenRecordingFails() throws Exception {
        LocalQueueManagers.define("QMALL", "ANY.IN");
        MQQueueManagerEventSource source = source("QMALL");
        // A null config records every queue on the queue manager.
        source.addMonitor("qm2", null, listener, null, null);
        put(new MQQueueManager("QMALL", new Hashtable<>()), "ANY.IN", "any", 28);
        assertEquals("UNKNOWN ANY.IN any false", events.poll(5, TimeUnit.SECONDS));
        LocalQueueManagers.breakConnections("QMALL");
        // String.valueOf turns a timed-out null poll into "null", so the check fails instead of
        // throwing a NullPointerException.
        assertTrue(String.valueOf(events.poll(5, TimeUnit.SECONDS)).startsWith("information: MQ API Error"));
        source.removeMonitor("qm2");
    }
}
