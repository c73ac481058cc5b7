/*
 * Checks that an IMS Connect observation modeller turns an observed endpoint into logical and
 * physical resources and messaging operations, and that the matchers and renderer registered
 * beside it agree with what it built. The first test gets the modeller from the service registry,
 * runs build on a resource with two invocations and reads back the keyed maps. The second builds a
 * model and takes the endpoint headers from the created operation. It passes them, with the
 * matcher properties the modeller derives from an invocation, to the registered operation and
 * physical resource matchers, then checks the renderer's text. Each test calls build before
 * reading any of the getters.
 */
package com.talnoro.a3.ibm.ims.connect.observation;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.rational.rit.observation.model.ObservationResource;
import com.ibm.rational.rit.observation.model.ObservationResourceInvocation;
import com.ibm.rational.rit.observation.ui.summary.ObservationResourceRenderer;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.compare.OperationMatcher;
import com.talnoro.ghTester.applicationmodel.compare.PhysicalResourceMatcher;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class IMSConnectObservationModellerTest {

    /**
     * Prefix for every observation property key, so a host key is this string followed by "host".
     */
    private static final String NS = "http://jazz.net/ns/qm/rtcp/intercept/tcp#";

    /**
     * Keeps only elements with the given name whose class attribute contains ".ims.connect.", so
     * other plugins' contributions to the same point are skipped. It instantiates the first match
     * through its "class" attribute, and orElseThrow fails the test with NoSuchElementException
     * when none is registered.
     */
    static Object registered(String point, String element) throws Exception {
        return List.of(ServiceRegistry.getConfigurationElementsFor(point)).stream()
                .filter(e -> e.getName().equals(element) && e.getAttribute("class").contains(".ims.connect.")).findFirst().orElseThrow().createExecutableExtension("class");
    }

    @Test
    void observedEndpointBecomesTransportAndOneOperationPerDatastore() throws Exception {
        // The cast proves that the registered modeller is this class and not some other
        // implementation.
        IMSConnectObservationModeller m = (IMSConnectObservationModeller) registered("com.ibm.rational.rit.observation.modellers", "modeller");
        ObservationResource r = new ObservationResource(Map.of(NS + "type", "imsconnect", NS + "host", "zos.example", NS + "port", "9999"));
        r.getInvocations().add(new ObservationResourceInvocation(Map.of(NS + "imsDatastore", "IMSA", NS + "imsTranCode", "T1", NS + "imsMessageType", "1"), true));
        // This invocation is built with false and names a second datastore, but the size check
        // below expects a single operation, so it yields none.
        r.getInvocations().add(new ObservationResourceInvocation(Map.of(NS + "imsDatastore", "IMSB"), false));
        assertTrue(m.canWorkWithResource(r));
        m.build(r, "root");
        // A logical resource is keyed "logical:" plus host, space and port, and maps to the bare
        // "zos.example 9999".
        assertEquals(Map.of("logical:zos.example 9999", "zos.example 9999"), m.getLogicalResources());
        // The physical resource is a pair whose second part is the transport config, and that
        // config records recType PROXY.
        assertEquals("PROXY", m.getPhysicalResources().get("physical:zos.example 9999").getSecond().getString("recType"));
        // An operation key is the logical key, a slash and the datastore name.
        MessagingOperationDefinition op = m.getOperations().get("logical:zos.example 9999/IMSA");
        assertEquals(1, m.getOperations().size());
        // The MEP type is compared through String.valueOf, so only its printed name matters.
        assertEquals("IN_OUT_PUBLISH", String.valueOf(MessagingOperationDefinition.getMEPType(op)));
    }

    @Test
    void matchersFindTheModelledOperationAndTransportAndTheRendererDescribesThem() throws Exception {
        IMSConnectObservationModeller m = new IMSConnectObservationModeller();
        ObservationResource r = new ObservationResource(Map.of(NS + "type", "ims", NS + "host", "zos.example", NS + "port", "9999"));
        ObservationResourceInvocation seen = new ObservationResourceInvocation(Map.of(NS + "imsDatastore", "IMSA", NS + "imsTranCode", "T1", NS + "imsMessageType", "1"), true);
        r.getInvocations().add(seen);
        m.build(r, "root");
        MEPProperties op = m.getOperations().get("logical:zos.example 9999/IMSA").getProperties();
        // The producer getter wraps the header of the operation's first test endpoint setter, and
        // the consumer getter wraps the header of its first stub endpoint setter.
        MEPProperties.EndpointGetter producer = new MEPProperties.EndpointGetter("t", (MessageFieldNode) op.getTestEndpointSetter(0).getHeader(), null);
        MEPProperties.EndpointGetter consumer = new MEPProperties.EndpointGetter("t", null, (Config) op.getStubEndpointSetter(0).getHeader());
        OperationMatcher ops = (OperationMatcher) registered("com.talnoro.ghTester.applicationmodel.compare.matchers", "operationMatcher");
        assertTrue(ops.matchesProducerEndpoint(producer, m.convertInvocationToMatcherProperties(r, seen)));
        assertTrue(ops.matchesConsumerEndpoint(consumer, m.convertInvocationToMatcherProperties(r, seen)));
        // Only imsMessageType differs from the observed invocation, so the producer rejection
        // below shows that the message type takes part in matching.
        ObservationResourceInvocation type2 = new ObservationResourceInvocation(Map.of(NS + "imsDatastore", "IMSA", NS + "imsTranCode", "T1", NS + "imsMessageType", "2"), true);
        assertFalse(ops.matchesProducerEndpoint(producer, m.convertInvocationToMatcherProperties(r, type2)));
        // The consumer is given a plain map with datastore and tranCode keys, and a different
        // transaction code is rejected.
        assertFalse(ops.matchesConsumerEndpoint(consumer, Map.of("datastore", "IMSA", "tranCode", "T2")));

        // An anonymous definition that reports the IMS Connect transport type, so the physical
        // resource matcher treats it as one of its own.
        TransportDefinition existing = new TransportDefinition(new Project("p"), null) {
            public String getType() {
                return "ims_connect_transport";
            }

            public EditableResource create(Project project) {
                return null;
            }
        };
        // The existing transport takes the config the modeller produced, so the host and port
        // match below comes from build itself.
        existing.setTransportState(m.getPhysicalResources().get("physical:zos.example 9999").getSecond());
        PhysicalResourceMatcher hosts = (PhysicalResourceMatcher) registered("com.talnoro.ghTester.applicationmodel.compare.matchers", "physicalResourceMatcher");
        assertTrue(hosts.matches(existing, m.convertResourceToMatcherProperties(r)));
        // The same host on a different port does not match.
        assertFalse(hosts.matches(existing, Map.of("host", "zos.example", "port", "9998")));

        ObservationResourceRenderer renderer = ((IMSDetailsRendererFactory) registered("com.ibm.rational.rit.observation.renderers", "rendererFactory")).getRenderer();
        // The summary joins host and port with a colon, and the invocation description names
        // message type, datastore and transaction code.
        assertEquals("Requests observed to zos.example:9999", renderer.getSummary(r));
        assertEquals("Type-1 on IMSA, transaction T1", renderer.getDescriptionForInvocation(r, seen));
    }
}
