/*
 * Tests QueueReader and QFilter on an in-process queue manager. A filter built from a hex
 * correlation id selects one of three messages; a browse leaves it on the queue and a get removes
 * it. Non-hex ids and non-numeric sequence numbers are refused with ConfigException. A get waiting
 * forever ends with an MQException once a QueueReaderCancel is set from another thread.
 */
package com.talnoro.a3.mq.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import com.ibm.mq.LocalQueueManagers;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.talnoro.a3.mq.pooling.JavaApiConnectionFactory;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.Wait;

class QueueReaderTest {

    @Test
    void filteredGetTakesTheMessageWithTheCorrelationIdAndBrowseLeavesIt() throws Exception {
        LocalQueueManagers.define("READQM", "Q.R");
        MQQueueManager qm = new MQQueueManager("READQM", new Hashtable<>());
        // One handle opened for output, shared input and browse can put, browse and get.
        MQQueue q = qm.accessQueue("Q.R", MQC.MQOO_OUTPUT | MQC.MQOO_INPUT_SHARED | MQC.MQOO_BROWSE);
        for (int i = 1; i <= 3; i++) {
            MQMessage m = new MQMessage();
            // Each message's first correlation byte is its number, so the second message has byte
            // 2 and body "m2".
            m.correlationId[0] = (byte) i;
            m.writeString("m" + i);
            q.put(m);
        }
        Config cfg = new SimpleXMLConfig("subFilter");
        // The filter is given the hex of the single byte 2, which should select "m2".
        cfg.set("correlationID", GeneralUtils.toHex(new byte[] {2}));
        QFilter filter = new QFilter(cfg);
        // A correlation id alone gives only the correlation match option.
        assertEquals(MQC.MQMO_MATCH_CORREL_ID, filter.getMatchOptions());

        MQMessage got = new MQMessage();
        got.correlationId = filter.getMatchCorrId();
        MQGetMessageOptions gmo = new MQGetMessageOptions();
        gmo.matchOptions = filter.getMatchOptions();
        gmo.options = MQC.MQGMO_BROWSE_FIRST;
        // Browsing from the first message with the filter's id finds m2, and depth stays 3 because
        // a browse does not remove messages.
        assertTrue(new QueueReader(q).get(got, gmo, Wait.forMillis(100)));
        assertEquals("m2", got.readString(2));
        assertTrue(filter.accepts(got));
        assertEquals(3, LocalQueueManagers.depth("READQM", "Q.R"));

        // Clearing the browse option makes the same match a destructive get, so depth drops to 2
        // and a third read finds nothing within 50 ms.
        gmo.options = 0;
        assertTrue(new QueueReader(q).get(got, gmo, Wait.forMillis(100)));
        assertEquals(2, LocalQueueManagers.depth("READQM", "Q.R"));
        assertFalse(new QueueReader(q).get(got, gmo, Wait.forMillis(50)));
    }

    @Test
    void badHexAndBadSequenceNumberRefused() {
        Config cfg = new SimpleXMLConfig("subFilter");
        // "XYZ0" is not hex, and below "first" is not a number, so both constructors must throw.
        cfg.set("messageID", "XYZ0");
        assertThrows(ConfigException.class, () -> new QFilter(cfg));
        Config seq = new SimpleXMLConfig("subFilter");
        seq.set("seqNumber", "first");
        assertThrows(ConfigException.class, () -> new QFilter(seq));
    }

    @Test
    void cancelEndsAGetWaitingForever() throws Exception {
        LocalQueueManagers.define("READQM2", "Q.W");
        MQQueue q = new MQQueueManager("READQM2", new Hashtable<>()).accessQueue("Q.W", MQC.MQOO_INPUT_SHARED);
        QueueReaderCancel cancel = new QueueReaderCancel();
        // The helper thread sets the flag after 200 ms; if interrupted while sleeping, it returns
        // without setting it.
        new Thread(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
            cancel.set(true);
        }).start();
        // With Wait.forever only the cancel flag can end the get, and the test expects an
        // MQException with reason code 2203.
        MQException e = assertThrows(MQException.class, () -> new QueueReader(JavaApiConnectionFactory.createQueue(q), "", cancel)
                .get(new MQMessage(), new MQGetMessageOptions(), Wait.forever()));
        assertEquals(2203, e.reasonCode);
    }
}
