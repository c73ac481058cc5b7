/*
 * Checks the TCP observation support as it is registered through extension points. registered()
 * finds the modeller, renderer factory and matchers and instantiates each one. The first test
 * feeds a TLS resource from observed() through canWorkWithResource, preProcess and build. It then
 * reads the logical and physical resources, the transport settings, the single operation and the
 * renderer's texts. The second test uses the physical resource matcher to compare an observed host
 * and port with an existing tcp_transport definition, and checks that the operation matcher
 * accepts a producer endpoint.
 */
package com.talnoro.tcpip.observation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rational.rit.observation.model.ObservationResource;
import com.ibm.rational.rit.observation.model.ObservationResourceInvocation;
import com.ibm.rational.rit.observation.ui.summary.ObservationResourceRenderer;
import com.ibm.rational.rit.observation.ui.summary.ObservationResourceRendererFactory;
import com.talnoro.a3.ipsocket.utils.TcpTransportSettings;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.compare.OperationMatcher;
import com.talnoro.ghTester.applicationmodel.compare.PhysicalResourceMatcher;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

class ObservationTest {

    /**
     * Prefix of the resource property keys; type, host and port are each stored under it.
     */
    private static final String NS = "http://jazz.net/ns/qm/rtcp/intercept/tcp#";

    /**
     * Resource with the given type, host and port, plus two invocations with empty properties, one
     * built with true and one with false.
     */
    static ObservationResource observed(String type, String host, String port) {
        ObservationResource r = new ObservationResource(Map.of(NS + "type", type, NS + "host", host, NS + "port", port));
        r.getInvocations().add(new ObservationResourceInvocation(Map.of(), true));
        r.getInvocations().add(new ObservationResourceInvocation(Map.of(), false));
        return r;
    }

    /**
     * Keeps the first element with the given name whose type attribute matches (any type when type
     * is null) and whose class lies in a .tcpip. package, then instantiates its class attribute.
     * orElseThrow fails the test when nothing matches.
     */
    static Object registered(String point, String element, String type) throws Exception {
        return List.of(ServiceRegistry.getConfigurationElementsFor(point)).stream()
                .filter(e -> e.getName().equals(element) && (type == null || type.equals(e.getAttribute("type"))))
                .filter(e -> e.getAttribute("class").contains(".tcpip.")) // not other parts' (JMS)
                .findFirst().orElseThrow().createExecutableExtension("class");
    }

    @Test
    void observedTlsEndpointBecomesTransportResourceAndOneOperation() throws Exception {
        TCPObservationModeller m = (TCPObservationModeller) registered("com.ibm.rational.rit.observation.modellers", "modeller", null);
        // Type tcps is the TLS case: the transport built from it is expected to have useSSL set to
        // true.
        ObservationResource r = observed("tcps", "host.example", "7000");
        assertTrue(m.canWorkWithResource(r));
        // This modeller has no pre-processing step, so preProcess returns null.
        assertEquals(null, m.preProcess(List.of(r)));
        m.build(r, "root");

        // The logical key is "logical:" followed by host and port separated by a space; the mapped
        // value is that name without the prefix.
        assertEquals(Map.of("logical:host.example 7000", "host.example 7000"), m.getLogicalResources());
        Config config = m.getPhysicalResources().get("physical:host.example 7000").getSecond();
        // The settings wrapper reads hostname and port directly and exposes the SSL, recording and
        // packetiser settings as nested configs.
        TcpTransportSettings s = new TcpTransportSettings(config);
        assertEquals("host.example:7000", s.getHostname() + ":" + s.getPort());
        assertEquals("true", s.getSslConfig().getString("useSSL"));
        assertEquals("PROXY", s.getRecordingConfig().getString("recType"));
        assertEquals("Token", s.getPacketiserConfig().getString("packetiserType"));
        MessagingOperationDefinition op = m.getOperations().get("logical:host.example 7000/TCP operation");
        assertEquals(1, m.getOperations().size());
        // The key for the single operation is the logical name plus "/TCP operation". Stub
        // endpoint 0 uses the raw byte array formatter, so messages are kept as bytes.
        assertEquals("com.talnoro.a3.RawByteArrayMessageFormatter", op.getProperties().getStubEndpointSetter(0).getFormatterID());

        ObservationResourceRendererFactory f = (ObservationResourceRendererFactory) registered("com.ibm.rational.rit.observation.renderers", "rendererFactory", null);
        ObservationResourceRenderer renderer = f.getRenderer();
        // The summary gives host:port. The description is produced even with a null invocation,
        // from the resource's tcps type.
        assertEquals("Requests observed: host.example:7000", renderer.getSummary(r));
        assertEquals("Raw TCP over TLS", renderer.getDescriptionForInvocation(r, null));
        // Resources of type http are refused by the renderer factory.
        assertFalse(f.canWorkWithResource(observed("http", "h", "1")));
    }

    @Test
    void physicalMatcherComparesHostAndPortWithTheTransport() throws Exception {
        TCPObservationModeller m = new TCPObservationModeller();
        Config c = new SimpleXMLConfig();
        // The host is given in mixed case; matching host.example below shows that the host
        // comparison ignores case.
        new TcpTransportSettings.ConfigBuilder(c).general("Host.Example", "7000");
        // Anonymous definition reporting type tcp_transport, so the matchers registered for that
        // type apply; create is never called.
        TransportDefinition existing = new TransportDefinition(new Project("p"), null) {
            public String getType() {
                return "tcp_transport";
            }

            public EditableResource create(Project project) {
                return null;
            }
        };
        existing.setTransportState(c);
        PhysicalResourceMatcher matcher = (PhysicalResourceMatcher) registered("com.talnoro.ghTester.applicationmodel.compare.matchers", "physicalResourceMatcher", "tcp_transport");
        // A match needs both host and port to agree: changing either one fails.
        assertTrue(matcher.matches(existing, m.convertResourceToMatcherProperties(observed("tcp", "host.example", "7000"))));
        assertFalse(matcher.matches(existing, m.convertResourceToMatcherProperties(observed("tcp", "host.example", "7001"))));
        assertFalse(matcher.matches(existing, m.convertResourceToMatcherProperties(observed("tcp", "other.example", "7000"))));
        OperationMatcher ops = (OperationMatcher) registered("com.talnoro.ghTester.applicationmodel.compare.matchers", "operationMatcher", "tcp_transport");
        // Even with a null endpoint and properties built from null arguments, the operation
        // matcher reports a match.
        assertTrue(ops.matchesProducerEndpoint(null, m.convertInvocationToMatcherProperties(null, null)));
    }
}
