package com.talnoro.a3.ibm.ims.connect.observation;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.rational.rit.observation.model.ObservationResource;
import com.ibm.rational.rit.observation.model.ObservationResourceInvocation;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class IMSConnectObservationModellerTest {

    private static final String NS = "http://jazz.net/ns/qm/rtcp/intercept/tcp#";

    @Test
    void observedEndpointBecomesTransportAndOneOperationPerDatastore() throws Exception {
        IMSConnectObservationModeller m = (IMSConnectObservationModeller) List.of(ServiceRegistry.getConfigurationElementsFor("com.ibm.rational.rit.observation.modellers"))
                .stream().filter(e -> e.getAttribute("class").contains(".ims.connect.")).findFirst().orElseThrow().createExecutableExtension("class");
        ObservationResource r = new ObservationResource(Map.of(NS + "type", "imsconnect", NS + "host", "zos.example", NS + "port", "9999"));
        r.getInvocations().add(new ObservationResourceInvocation(Map.of(NS + "imsDatastore", "IMSA", NS + "imsTranCode", "T1", NS + "imsMessageType", "1"), true));
        r.getInvocations().add(new ObservationResourceInvocation(Map.of(NS + "imsDatastore", "IMSB"), false));
        assertTrue(m.canWorkWithResource(r));
        m.build(r, "root");
        assertEquals(Map.of("logical:zos.example 9999", "zos.example 9999"), m.getLogicalResources());
        assertEquals("PROXY", m.getPhysicalResources().get("physical:zos.example 9999").getSecond().getString("recType"));
        MessagingOperationDefinition op = m.getOperations().get("logical:zos.example 9999/IMSA");
        assertEquals(1, m.getOperations().size());
        assertEquals("IN_OUT_PUBLISH", String.valueOf(MessagingOperationDefinition.getMEPType(op)));
    }
}
