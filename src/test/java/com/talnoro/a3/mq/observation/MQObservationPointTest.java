package com.talnoro.a3.mq.observation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.mq.LocalQueueManagers;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.rational.rit.observation.points.ObservationPoint;
import com.ibm.rational.rit.observation.points.ObservationPointFactory;
import com.talnoro.a3.mq.control.pcf.QueueManagerAdministratorFactory;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.project.core.Project;
import org.junit.jupiter.api.Test;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

class MQObservationPointTest {

    @Test
    void observesPutsOnMatchingQueuesWhileStartedAndUndoesItsNamelistEntry() throws Exception {
        LocalQueueManagers.define("OBSQM", "ORDERS.REQ", "ORDERS.REPLY", "PAY.IN");
        ObservationPointFactory factory = (ObservationPointFactory) List.of(ServiceRegistry.getConfigurationElementsFor("com.ibm.rational.rit.observation.points"))
                .stream().filter(e -> e.getAttribute("class").contains(".a3.mq.")).findFirst().orElseThrow().createExecutableExtension("class");
        assertTrue(factory.isAvailable(new String[1]));
        SimpleXMLConfig config = new SimpleXMLConfig();
        config.set("Host", "mq.example");
        config.set("QueueManager", "OBSQM");
        config.set("queueFilter", "ORDERS.");
        ObservationPoint point = factory.createObservationPoint(config, new Project("p"));
        LinkedBlockingQueue<String> seen = new LinkedBlockingQueue<>();
        point.addObservationListener(seen::add);
        point.startObserving();

        MQQueueManager qm = new MQQueueManager("OBSQM", new Hashtable<>());
        put(qm, "PAY.IN", 8);
        put(qm, "ORDERS.REQ", 1);
        String json = seen.poll(5, TimeUnit.SECONDS);
        assertTrue(json.contains("\"mq:host\":\"mq.example\",\"mq:port\":\"1414\",\"mq:queueManager\":\"OBSQM\""), json);
        assertTrue(json.contains("\"mq:queue\":\"ORDERS.REQ\",\"mq:messageType\":\"1\",\"mq:messagePersistence\":\"2\",\"mq:replyQueue\":\"ORDERS.REPLY\",\"mq:replyQueueManager\":\"OBSQM\""), json);
        assertEquals(null, seen.poll(700, TimeUnit.MILLISECONDS));

        point.stopObserving();
        assertEquals(List.of(), new QueueManagerAdministratorFactory(qm).create(null, null).getNamelistDetails("COM.ZALDAREX.OBSERVATION").getNames());
        put(qm, "ORDERS.REQ", 1);
        assertFalse(seen.poll(700, TimeUnit.MILLISECONDS) != null);
    }

    static void put(MQQueueManager qm, String queue, int type) throws Exception {
        MQMessage m = new MQMessage();
        m.messageType = type;
        m.replyToQueueName = "ORDERS.REPLY";
        m.writeString("x");
        MQQueue q = qm.accessQueue(queue, 16);
        q.put(m);
        q.close();
    }
}
