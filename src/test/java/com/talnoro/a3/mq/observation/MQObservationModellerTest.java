/*
 * Feeds one observed queue manager and one request invocation to the registered MQ observation
 * modeller. It then checks the transport config and operation that come out, confirms the
 * operation's test endpoint is accepted by the MQ operation matcher for the same observed values,
 * and checks the registered renderer's summary and description text. Observed property keys all
 * carry the NS prefix.
 */
package com.talnoro.a3.mq.observation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rational.rit.observation.model.Credentials;
import com.ibm.rational.rit.observation.model.ObservationResource;
import com.ibm.rational.rit.observation.model.ObservationResourceInvocation;
import com.ibm.rational.rit.observation.ui.summary.ObservationResourceRenderer;
import com.ibm.rational.rit.observation.ui.summary.ObservationResourceRendererFactory;
import com.talnoro.a3.mq.applicationmodel.compare.MQOperationMatcher;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

class MQObservationModellerTest {

    /**
     * Resource and invocation property keys are prefixed with this namespace.
     */
    static final String NS = "http://jazz.net/ns/qm/rtcp/intercept/mq#";

    /**
     * Picks the first element of the given name whose class attribute contains ".a3.mq.", which
     * skips other plug-ins' elements at the same point. orElseThrow fails when there is none.
     */
    static Object registered(String point, String element) throws Exception {
        return List.of(ServiceRegistry.getConfigurationElementsFor(point)).stream()
                .filter(e -> e.getName().equals(element) && e.getAttribute("class").contains(".a3.mq."))
                .findFirst().orElseThrow().createExecutableExtension("class");
    }

    @Test
    void observedQueueManagerBecomesAMirroredTransportAndAnOperationPerQueue() throws Exception {
        ObservationResource r = new ObservationResource(Map.of(NS + "host", "mq.example", NS + "port", "1414",
                NS + "channel", "APP.SVRCONN", NS + "queueManager", "QM1"));
        ObservationResourceInvocation request = new ObservationResourceInvocation(Map.of(NS + "queue", "ORDERS.REQ",
                NS + "messageType", "1", NS + "messagePersistence", "0", NS + "replyQueue", "ORDERS.REPLY", NS + "replyQueueManager", "QM1"), true);
        r.getInvocations().add(request);
        // Credentials are supplied under "credentials" in the observation point data; only the
        // username is checked on the resulting transport.
        r.getObservationPointData().put("credentials", new Credentials("app", "{com.talnoro.1}x", Credentials.EncryptType.MQ));

        MQObservationModeller m = (MQObservationModeller) registered("com.ibm.rational.rit.observation.modellers", "modeller");
        m.build(r, "root");
        // The transport config is the second member of the first physical resource entry.
        Config transport = m.getPhysicalResources().values().iterator().next().getSecond();
        assertEquals("mq.example 1414 APP.SVRCONN QM1", String.join(" ", transport.getString("Host"), transport.getString("Port"),
                transport.getString("Channel"), transport.getString("QueueManager")));
        // The built transport is in DYNAMIC_MIRROR mode and takes Username and ApplicationType
        // from the observation.
        assertEquals("DYNAMIC_MIRROR", transport.getString("rType"));
        assertEquals("app", transport.getString("Username"));
        assertEquals("MQSeries Client", transport.getString("ApplicationType"));

        MessagingOperationDefinition op = m.getOperations().values().iterator().next();
        MEPProperties.EndpointGetter stub = op.getProperties().getStubEndpointGetter(0);
        // The stub endpoint consumes from the observed queue, held in subQueueName of its header
        // config.
        assertEquals("ORDERS.REQ", stub.getHeaderConfig().getString("subQueueName"));
        // The test endpoint's header is wrapped in an EndpointGetter so the producer matcher can
        // read it. Message type and persistence were observed as the strings "1" and "0" and are
        // matched here as the integers 1 and 0.
        MEPProperties.EndpointGetter test = new MEPProperties.EndpointGetter(null,
                (com.talnoro.a3.a3utils.MessageFieldNode) op.getProperties().getTestEndpointSetter(0).getHeader(), null);
        assertTrue(new MQOperationMatcher().matchesProducerEndpoint(test, Map.of("queue", "ORDERS.REQ", "queueManager", "QM1",
                "replyQueue", "ORDERS.REPLY", "replyQueueManager", "QM1", "messageType", 1, "messagePersistence", 0)));

        ObservationResourceRenderer renderer = ((ObservationResourceRendererFactory) registered("com.ibm.rational.rit.observation.renderers", "rendererFactory")).getRenderer();
        assertEquals("Messages observed on queue manager QM1 on mq.example", renderer.getSummary(r));
        // In the description, message type 1 reads Request and persistence 0 reads Non persistent,
        // followed by the reply queue and its queue manager.
        assertEquals("Put to queue ORDERS.REQ, Request, Non persistent, reply to ORDERS.REPLY on QM1", renderer.getDescriptionForInvocation(r, request));
    }
}
