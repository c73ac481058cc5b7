/*
 * Exercises the PCF queue manager administrator against an in-process queue manager: queue and
 * alias handling, topics and subscriptions, namelists, deleting queues that are open or hold
 * messages, and recovery after the connection breaks. A second test shows that the namelist lock
 * is a queue opened for input. While one administrator holds it, another's locked edit waits until
 * it is released.
 */
package com.talnoro.a3.mq.control.pcf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

import com.ibm.mq.LocalQueueManagers;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.pcf.PCFException;
import com.talnoro.a3.mq.control.pcf.exception.NoSubscriptionFoundException;

class QueueManagerAdministratorTest {

    private static QueueManagerAdministrator admin(String qm) throws MQException {
        return new QueueManagerAdministratorFactory(new MQQueueManager(qm, new Hashtable<>())).create(null, "");
    }

    @Test
    void administersQueuesAliasesTopicsSubscriptionsAndNamelists() throws Exception {
        LocalQueueManagers.define("ADMQM", "APP.Q");
        LocalQueueManagers.defineAlias("ADMQM", "APP.ALIAS", "APP.Q");
        QueueManagerAdministrator qm = admin("ADMQM");
        assertFalse(qm.iszOS());
        assertTrue(qm.connectionIsHealthy());

        qm.createLocalQueue("REC.Q");
        assertTrue(qm.checkQueueExists("REC.Q"));
        // Creating an existing queue is not tolerated; the PCF reason 4001 is what the test
        // expects for the duplicate.
        PCFException exists = assertThrows(PCFException.class, () -> qm.createLocalQueue("REC.Q"));
        assertEquals(4001, exists.getReason());
        // While the alias targets a queue, its base queue is simply that target.
        assertEquals("APP.Q", qm.getBaseQueueFromAlias("APP.ALIAS"));

        // alias -> topic: the base queue is the destination of the topic's "A" subscription
        qm.createTopic("APP.ALIAS_GH", "com.zaldarex.tester.APP.Q");
        // Two subscriptions on one topic: the one ending in R delivers to REC.Q and the one ending
        // in A delivers to APP.Q.
        qm.createSubscription("APP.ALIAS_GHR", "APP.ALIAS_GH", "REC.Q");
        qm.createSubscription("APP.ALIAS_GHA", "APP.ALIAS_GH", "APP.Q");
        qm.setAliasTarget("APP.ALIAS", "APP.ALIAS_GH", QueueDetails.TargetType.Topic);
        QueueDetails alias = qm.getQueueDetails("APP.ALIAS");
        assertEquals(QueueDetails.TargetType.Topic, alias.getTargetType());
        assertEquals("APP.ALIAS_GH", alias.getTargetName());
        assertEquals("com.zaldarex.tester.APP.Q", qm.getTopicDetails("APP.ALIAS_GH").getTopicString());
        // Once the alias targets the topic, its base queue is found through the destination of the
        // A subscription, not the R one.
        assertEquals("APP.Q", qm.getBaseQueueFromAlias("APP.ALIAS"));
        qm.deleteSubscription("APP.ALIAS_GHA");
        // Without the A subscription, the base queue cannot be resolved and
        // NoSubscriptionFoundException is thrown.
        assertThrows(NoSubscriptionFoundException.class, () -> qm.getBaseQueueFromAlias("APP.ALIAS"));

        qm.createNameList("COM.ZALDAREX.INTERCEPT");
        // The function receives the current names and its return value is what gets written back;
        // here three names are appended to an empty list.
        qm.alterLockedNamelist("COM.ZALDAREX.INTERCEPT", names -> {
            names.addAll(Arrays.asList("%pattern", "REC.Q", "ADMQM"));
            return names;
        });
        assertEquals(Arrays.asList("%pattern", "REC.Q", "ADMQM"), qm.getNamelistDetails("COM.ZALDAREX.INTERCEPT").getNames());
        // Namelist names are matched against a wildcard pattern: COM.* finds the one namelist and
        // NONE.* finds none.
        assertEquals(1, qm.getMatchingNamelistDetails("COM.*").size());
        assertEquals(0, qm.getMatchingNamelistDetails("NONE.*").size());
        qm.deleteNameList("COM.ZALDAREX.INTERCEPT");
        assertFalse(qm.checkNamelistExists("COM.ZALDAREX.INTERCEPT"));

        // a queue holding messages is deleted with purge; one open for input is in use
        MQMessage m = new MQMessage();
        m.writeString("x");
        // REC.Q holds one message when it is deleted, yet deleteQueue succeeds.
        qm.getQM().accessQueue("REC.Q", 16).put(m, new MQPutMessageOptions());
        qm.deleteQueue("REC.Q");
        assertFalse(qm.checkQueueExists("REC.Q"));
        // APP.Q is left open for input, so its open input count is 1 and deleting it fails with
        // reason 4004.
        qm.getQM().accessQueue("APP.Q", 2);
        assertEquals(1, qm.getQueueDetails("APP.Q").getOpenInputCount());
        assertEquals(4004, assertThrows(PCFException.class, () -> qm.deleteQueue("APP.Q")).getReason());

        // After the connections break, the health check reports false, and reset with a fresh
        // connection restores it.
        LocalQueueManagers.breakConnections("ADMQM");
        assertFalse(qm.connectionIsHealthy());
        qm.reset(new MQQueueManager("ADMQM", new Hashtable<>()));
        assertTrue(qm.connectionIsHealthy());
        qm.disconnect();
    }

    @Test
    void namelistLockIsHeldByOneAdministratorAtATime() throws Exception {
        LocalQueueManagers.define("LCKQM");
        QueueManagerAdministrator first = admin("LCKQM");
        QueueManagerAdministrator second = admin("LCKQM");
        second.createNameList("RIT.DIVERT.RULES");
        // Taking the lock opens the namelist's _LCK queue for input, which the second
        // administrator observes as an open input count of 1.
        assertTrue(first.obtainNamelistLock("RIT.DIVERT.RULES"));
        assertEquals(1, second.getQueueDetails("RIT.DIVERT.RULES_LCK").getOpenInputCount());

        // the second waits (retrying every 250 ms) until the first releases
        List<String> seen = new ArrayList<>();
        // Runs on another thread because alterLockedNamelist blocks until it can take the lock.
        CompletableFuture<Void> edit = CompletableFuture.runAsync(() -> {
            try {
                second.alterLockedNamelist("RIT.DIVERT.RULES", names -> {
                    seen.add("edited");
                    names.add("rit.divertrule.1");
                    return names;
                });
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // 400 ms covers at least one 250 ms retry, and the edit function has still not run.
        Thread.sleep(400);
        assertTrue(seen.isEmpty());
        assertTrue(first.releaseNamelistLock("RIT.DIVERT.RULES"));
        // Releasing succeeds once and returns false on the second call, when the lock is no longer
        // held.
        assertFalse(first.releaseNamelistLock("RIT.DIVERT.RULES"));
        edit.get();
        assertEquals(Arrays.asList("rit.divertrule.1"), first.getNamelistDetails("RIT.DIVERT.RULES").getNames());
        // The edit wrote its single name and then released its own lock, leaving no open input on
        // the lock queue.
        assertEquals(0, first.getQueueDetails("RIT.DIVERT.RULES_LCK").getOpenInputCount());
    }
}
