/*
 * Exercises intercept and re-aliasing setup against in-process queue managers defined through
 * LocalQueueManagers. `put` writes one text message and `take` reads one back, reporting its body
 * and the original queue name property it carries, or "-" when it has no properties. Assertions
 * therefore show both the content and where a recorded copy came from. Intercept rules are kept as
 * triples in a namelist (an encoded pattern, the recording queue and the queue manager). On z/OS,
 * rules are also announced on a command queue. Re-aliasing points an alias at a topic so that each
 * put reaches two queues.
 */
package com.talnoro.a3.mq.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import com.ibm.mq.LocalQueueManagers;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.talnoro.a3.mq.control.pcf.QueueDetails;
import com.talnoro.a3.mq.control.pcf.QueueManagerAdministrator;
import com.talnoro.a3.mq.control.pcf.QueueManagerAdministratorFactory;
import com.talnoro.a3.mq.control.pcf.exception.QueueInUseException;

class ConfigureQMTest {

    private static MQQueueManager connect(String qm) throws MQException {
        return new MQQueueManager(qm, new Hashtable<>());
    }

    private static void put(MQQueueManager qm, String queue, String text) throws Exception {
        MQMessage m = new MQMessage();
        m.writeString(text);
        MQQueue q = qm.accessQueue(queue, 16);
        q.put(m);
        q.close();
    }

    private static String take(MQQueueManager qm, String queue) throws Exception {
        MQQueue q = qm.accessQueue(queue, 2);
        MQMessage m = new MQMessage();
        q.get(m, new MQGetMessageOptions());
        q.close();
        // The original queue property is read only when at least one property name matches the "%"
        // wildcard; otherwise "-" marks an uncopied message.
        String original = "-";
        if (m.getPropertyNames("%").hasMoreElements()) {
            original = m.getStringProperty("com.zaldarex.original.queue.name");
        }
        return m.readStringOfByteLength(m.getDataLength()) + "@" + original;
    }

    @Test
    void interceptRuleCopiesMatchingPutsToTheRecordingQueueUntilDeconfigured() throws Exception {
        LocalQueueManagers.define("ICPQM", "ORDERS.IN", "PAY.IN");
        MQQueueManager qm = connect("ICPQM");
        ConfigureQMForIntercept intercept = new ConfigureQMForIntercept(new QueueManagerAdministratorFactory(qm));
        // After this call, the namelist holds exactly one triple: the encoded form of ORDERS.* is
        // compared as a literal, followed by GH.REC and ICPQM.
        intercept.configure("ORDERS.*", "GH.REC", true, "m1", null, null, null);
        QueueManagerAdministrator admin = new QueueManagerAdministratorFactory(qm).create(null, null);
        assertEquals(Arrays.asList("%T1JERVJTLio_", "GH.REC", "ICPQM"), admin.getNamelistDetails("com.zaldarex.intercept").getNames());

        put(qm, "ORDERS.IN", "order 1");
        put(qm, "PAY.IN", "pay 1");
        // Only the ORDERS.IN put is copied; PAY.IN does not match ORDERS.*, and GH.REC is empty
        // after one take.
        assertEquals("order 1@ORDERS.IN", take(qm, "GH.REC"));
        assertEquals(0, LocalQueueManagers.depth("ICPQM", "GH.REC"));
        // The original message stays on ORDERS.IN, so an intercept copies a put rather than moving
        // it.
        assertEquals(1, LocalQueueManagers.depth("ICPQM", "ORDERS.IN"));

        // configuring again adds no second triple; a triple whose queue is gone is pruned
        admin.alterNamelist("com.zaldarex.intercept", Arrays.asList("%T1JERVJTLio_", "GH.REC", "ICPQM", "X", "GONE.Q", "ICPQM"));
        // The namelist was seeded with the existing triple plus one naming GONE.Q, which is never
        // defined. Three names remain: the rule is not added twice, and the dangling triple is
        // removed.
        intercept.configure("ORDERS.*", "GH.REC", false, "m1", null, null, null);
        assertEquals(3, admin.getNamelistDetails("com.zaldarex.intercept").getNames().size());

        // Keeping GH.REC open for input makes deconfigure with the flag set throw
        // QueueInUseException.
        MQQueue reader = qm.accessQueue("GH.REC", 2);
        assertThrows(QueueInUseException.class, () -> intercept.deconfigure("ORDERS.*", "GH.REC", true, null, null));
        reader.close();
        // Once the reader is closed, deconfigure empties the namelist and, with the flag set,
        // deletes GH.REC.
        intercept.deconfigure("ORDERS.*", "GH.REC", true, null, null);
        assertTrue(admin.getNamelistDetails("com.zaldarex.intercept").getNames().isEmpty());
        assertFalse(admin.checkQueueExists("GH.REC"));
        put(qm, "ORDERS.IN", "order 2");
        // Depth 2 shows the new put stayed on ORDERS.IN with no rule left to copy it.
        assertEquals(2, LocalQueueManagers.depth("ICPQM", "ORDERS.IN"));
    }

    @Test
    void onZosTheRuleGoesToTheUpperCaseNamelistAndIsAnnouncedOnTheCommandQueue() throws Exception {
        LocalQueueManagers.define("ZOSQM", "ORDERS.IN", "COM.ZALDAREX.COMMAND.QUEUE", "COM.ZALDAREX.ALLOW.GENERIC.QNAMES");
        // This platform value makes iszOS report true, which sends the rule down the z/OS path.
        LocalQueueManagers.setPlatform("ZOSQM", 1);
        MQQueueManager qm = connect("ZOSQM");
        new ConfigureQMForIntercept(new QueueManagerAdministratorFactory(qm)).configure("ORDERS.*", "GH.REC", false, "m1", null, null, null);
        // The announcement is DUPLICATE followed by the comma-separated triple, and carries no
        // properties.
        assertEquals("DUPLICATE,%T1JERVJTLio_,GH.REC,ZOSQM@-", take(qm, "COM.ZALDAREX.COMMAND.QUEUE"));
        QueueManagerAdministrator admin = new QueueManagerAdministratorFactory(qm).create(null, null);
        assertTrue(admin.iszOS());
        // On z/OS, the rule is written to the upper-case namelist name and still holds one triple.
        assertEquals(3, admin.getNamelistDetails("COM.ZALDAREX.INTERCEPT").getNames().size());
        put(qm, "ORDERS.IN", "order z");
        assertEquals("order z@ORDERS.IN", take(qm, "GH.REC"));
    }

    @Test
    void reAliasingFansPutsOutToTheTargetAndTheRecordingQueueAndIsUndone() throws Exception {
        LocalQueueManagers.define("ALSQM", "APP.Q");
        LocalQueueManagers.defineAlias("ALSQM", "APP.ALIAS", "APP.Q");
        MQQueueManager qm = connect("ALSQM");
        QueueManagerAdministrator admin = new QueueManagerAdministratorFactory(qm).create(null, null);
        ConfigureQMForQReAliasing aliasing = new ConfigureQMForQReAliasing(admin);
        // configure returns the recording queue name and retargets the alias from APP.Q to a
        // topic.
        assertEquals("APP.REC", aliasing.configure("APP.ALIAS", "APP.REC"));
        assertEquals(QueueDetails.TargetType.Topic, admin.getQueueDetails("APP.ALIAS").getTargetType());

        put(qm, "APP.ALIAS", "hello");
        assertEquals("hello@-", take(qm, "APP.Q"));
        // One put to the alias lands on both APP.Q and APP.REC, and neither copy carries an
        // original-queue property.
        assertEquals("hello@-", take(qm, "APP.REC"));

        // Undoing the change points the alias back at APP.Q as a queue and deletes APP.REC, so
        // later puts reach only APP.Q.
        aliasing.deconfigure("APP.ALIAS", "APP.REC");
        QueueDetails restored = admin.getQueueDetails("APP.ALIAS");
        assertEquals(QueueDetails.TargetType.Queue, restored.getTargetType());
        assertEquals("APP.Q", restored.getTargetName());
        assertFalse(admin.checkQueueExists("APP.REC"));
        put(qm, "APP.ALIAS", "again");
        assertEquals("again@-", take(qm, "APP.Q"));
    }
}
