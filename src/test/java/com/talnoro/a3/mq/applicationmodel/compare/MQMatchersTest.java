/*
 * Checks that the MQ transport's registered matchers accept observed endpoint properties that
 * agree with a configured operation or transport, and reject them when one property differs.
 * `registered` finds each matcher through the service registry by element name and transport type.
 * `producer` builds the operation header that the operation matcher reads, with or without the
 * groups that carry reply queue, message type and persistence. Each test begins with a matching
 * map and then changes one key at a time, so each failing assertion isolates a single property.
 */
package com.talnoro.a3.mq.applicationmodel.compare;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.compare.OperationMatcher;
import com.talnoro.ghTester.applicationmodel.compare.PhysicalResourceMatcher;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;
import org.eclipse.core.runtime.IConfigurationElement;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.Map;

class MQMatchersTest {

    /**
     * Instantiates the first matchers extension element whose element name is the one asked for
     * and whose type attribute is mq_transport. The AssertionError carries the element name, so a
     * missing registration shows which matcher was absent.
     */
    static Object registered(String element) throws Exception {
        for (IConfigurationElement e : ServiceRegistry.getConfigurationElementsFor("com.talnoro.ghTester.applicationmodel.compare.matchers")) {
            if (e.getName().equals(element) && "mq_transport".equals(e.getAttribute("type"))) {
                return e.createExecutableExtension("class");
            }
        }
        throw new AssertionError(element);
    }

    static MEPProperties.EndpointGetter producer(boolean withGroups) {
        DefaultMessage header = new DefaultMessage();
        header.add(new MessageField("queueName", "REQ.Q"));
        header.add(new MessageField("queueManagerName", "QM1"));
        // With groups, the header gains GrpReport with replyQueue REP.Q, GrpCoherence with msgType
        // 1 and GrpConfig with persistence 0. Without them, only the queue and queue manager names
        // are set.
        if (withGroups) {
            ((DefaultMessage) header.addChildMessage("GrpReport", null).getValue()).add(new MessageField("replyQueue", "REP.Q"));
            ((DefaultMessage) header.addChildMessage("GrpCoherence", null).getValue()).add(new MessageField("msgType", 1));
            ((DefaultMessage) header.addChildMessage("GrpConfig", null).getValue()).add(new MessageField("persistence", 0));
        }
        // The header is wrapped as a field node named header and given as the producer side; the
        // config argument stays null because producer matching reads only the header here.
        return new MEPProperties.EndpointGetter("t", MessageFieldConversionUtils.createMessageFieldNode(new MessageField("header", header)), null);
    }

    @Test
    void producerMatchesQueueReplyTypeAndPersistence() throws Exception {
        OperationMatcher m = (OperationMatcher) registered("operationMatcher");
        // The observed queue "req.q " differs from REQ.Q in case and has a trailing space, yet the
        // first assertion expects a match. The map is a mutable HashMap so the following steps can
        // change one key at a time.
        Map<String, Object> seen = new HashMap<>(Map.of("queue", "req.q ", "queueManager", "QM1", "replyQueue", "REP.Q", "messageType", 1, "messagePersistence", 0));
        assertTrue(m.matchesProducerEndpoint(producer(true), seen));
        // The header's msgType is 1, so observing 8 must fail even though every other key still
        // agrees.
        seen.put("messageType", 8);
        assertFalse(m.matchesProducerEndpoint(producer(true), seen));
        seen.remove("messageType");
        // Although the reply queue name is unchanged, observing a dynamic reply queue is expected
        // to fail against this header.
        seen.put("dynamicReplyQueue", true);
        assertFalse(m.matchesProducerEndpoint(producer(true), seen));
        // a reply seen where the operation's header has no report group
        assertFalse(m.matchesProducerEndpoint(producer(false), Map.of("queue", "REQ.Q", "queueManager", "QM1", "replyQueue", "REP.Q")));

        // Consumer matching reads the queue from the stub config's subQueueName rather than from a
        // header, which is why the header argument is null.
        SimpleXMLConfig stub = new SimpleXMLConfig();
        stub.set("subQueueName", "REQ.Q");
        assertTrue(m.matchesConsumerEndpoint(new MEPProperties.EndpointGetter("t", null, stub), Map.of("queue", "REQ.Q")));
        assertFalse(m.matchesConsumerEndpoint(new MEPProperties.EndpointGetter("t", null, stub), Map.of("queue", "OTHER")));
    }

    @Test
    void physicalMatcherComparesHostPortChannelAndQueueManager() throws Exception {
        PhysicalResourceMatcher m = (PhysicalResourceMatcher) registered("physicalResourceMatcher");
        SimpleXMLConfig c = new SimpleXMLConfig();
        c.set("Host", "mq.example");
        c.set("Port", "1414");
        c.set("Channel", "APP.SVRCONN");
        c.set("QueueManager", "QM1");
        // The anonymous transport definition only reports the mq_transport type; create returns
        // null because the matcher never creates a resource.
        TransportDefinition t = new TransportDefinition(new Project("p"), null) {
            public String getType() {
                return "mq_transport";
            }

            public EditableResource create(Project project) {
                return null;
            }
        };
        t.setTransportState(c);
        // The observed host "MQ.example" differs in case from the configured host and still
        // matches, while the changed channel below makes the match fail.
        Map<String, Object> seen = new HashMap<>(Map.of("host", "MQ.example", "port", "1414", "channel", "APP.SVRCONN", "queueManager", "QM1"));
        assertTrue(m.matches(t, seen));
        seen.put("channel", "SYSTEM.DEF.SVRCONN");
        assertFalse(m.matches(t, seen));
    }
}
