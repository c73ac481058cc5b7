/*
 * Tests the retry rule of MQPoolWorkExecutor over a pool of two connections to in-process queue
 * managers. After the queue manager's connections are broken, a put is retried once on a newly
 * opened connection. A failure of another kind reaches the caller after a single call. The
 * counting supplier shows when the pool has had to open new connections.
 */
package com.talnoro.a3.mq.pooling;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import com.ibm.mq.LocalQueueManagers;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueueManager;
import com.talnoro.a3.mq.utils.MQC;

class MQPoolWorkExecutorTest {

    /**
     * These are the open options for putting and for shared getting, passed both to the executor
     * and to getQueue.
     */
    private static final int OUT = MQC.MQOO_OUTPUT, IN = MQC.MQOO_INPUT_SHARED;

    /**
     * Builds a pool with size argument 2 and queue caching on; made counts each connection the
     * supplier opens.
     */
    private static MQConnectionPool pool(String qm, AtomicInteger made) throws MQException {
        return MQConnectionPoolBuilder.create(2).cacheQueues(true).buildPool(JavaApiConnectionFactory.create(() -> {
            made.incrementAndGet();
            return new MQQueueManager(qm, new Hashtable<>());
        }));
    }

    @Test
    void putRetriedOnceOnAFreshConnectionAfterTheConnectionBroke() throws Exception {
        LocalQueueManagers.define("POOLQM", "Q.OUT");
        AtomicInteger made = new AtomicInteger();
        MQConnectionPool pool = pool("POOLQM", made);
        MQMessage msg = new MQMessage();
        msg.writeString("one");
        // The first put fills the pool, so the connections broken below are ones the pool already
        // holds.
        MQPoolWorkExecutor.executeWithRetryIfBadConnection(pool, "Q.OUT", OUT, "", c -> c.getQueue("Q.OUT", OUT, "").put(msg, new MQPutMessageOptions()));
        int before = made.get();

        // Breaking the connections makes the next work run fail first on a stale connection.
        LocalQueueManagers.breakConnections("POOLQM");
        AtomicInteger calls = new AtomicInteger();
        MQPoolWorkExecutor.executeWithRetryIfBadConnection(pool, "Q.OUT", OUT, "", c -> {
            calls.incrementAndGet();
            c.getQueue("Q.OUT", OUT, "").put(msg, new MQPutMessageOptions());
        });
        // The two calls are the failed attempt and its one retry. Depth 2 means the first put and
        // the retried put both landed. A larger made count shows the retry got a new connection.
        assertEquals(2, calls.get());
        assertEquals(2, LocalQueueManagers.depth("POOLQM", "Q.OUT"));
        assertEquals(true, made.get() > before);

        MQMessage got = new MQMessage();
        // The get matches on msg.messageId as the puts left it; both puts carried "one", so the
        // body checked below is the same whichever one it takes.
        got.messageId = msg.messageId;
        MQGetMessageOptions gmo = new MQGetMessageOptions();
        gmo.matchOptions = MQC.MQMO_MATCH_MSG_ID;
        MQPoolWorkExecutor.executeWithRetryIfBadConnection(pool, "Q.OUT", IN, "", c -> c.getQueue("Q.OUT", IN, "").get(got, gmo));
        assertArrayEquals(msg.messageId, got.messageId);
        assertEquals("one", got.readString(got.getDataLength()));
        pool.close();
    }

    @Test
    void otherFailuresAreNotRetried() throws Exception {
        LocalQueueManagers.define("POOLQM2");
        MQConnectionPool pool = pool("POOLQM2", new AtomicInteger());
        AtomicInteger calls = new AtomicInteger();
        // This overload takes no queue name or open options, and the work opens a queue that does
        // not exist.
        MQException e = assertThrows(MQException.class, () -> MQPoolWorkExecutor.executeWithRetryIfBadConnection(pool, c -> {
            calls.incrementAndGet();
            c.getQueue("NO.SUCH.Q", OUT, "");
        }));
        // The reason code from opening NO.SUCH.Q reaches the caller unchanged, and a single call
        // shows no retry was made.
        assertEquals(2085, e.reasonCode);
        assertEquals(1, calls.get());
        pool.close();
    }
}
