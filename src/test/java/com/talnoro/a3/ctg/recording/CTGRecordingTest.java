/*
 * Tests recording through CTGMonitorDefinitionProvider and its neighbours. The provider turns
 * recorded proxy events into request or reply monitor events with a description, builds the proxy
 * condition that picks out one operation's traffic, and decides whether it can monitor an
 * operation at all. The save wizard's name generator works from the description of a created
 * event, and CTGMessageReuseTransformer trims a header for reuse. The condition test builds a
 * small project holding a logical transport, an operation and a physical transport, with a
 * resolver lambda that returns one configured transport.
 */
package com.talnoro.a3.ctg.recording;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.DefaultMessageField;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.ctg.CTGTransport;
import com.talnoro.a3.ctg.rsw.CTGRecordingStudioWizardExtensionFactory;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.MonitorEvent;
import com.talnoro.eventmonitor.TransportMonitorEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProviderException;
import com.talnoro.ghTester.recordingstudio.model.TransportResolver;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Recording: monitor provider, header reuse and save-wizard naming of 017. */
class CTGRecordingTest {

    /**
     * The provider carries no set-up, so one instance serves each test.
     */
    private final CTGMonitorDefinitionProvider provider = new CTGMonitorDefinitionProvider();

    /**
     * An application item reduced to a name and a type. The project registers its items with the
     * types "ctg_transport" and "operation".
     */
    private static IApplicationItem item(String name, String type) {
        return new IApplicationItem() {
            public String getName() {
                return name;
            }

            public String getType() {
                return type;
            }
        };
    }

    /**
     * Builds an IN_OUT operation with one endpoint on the logical transport id "logical". The
     * endpoint's header message holds only "Program", and getCondition takes the program name from
     * there.
     */
    private static MessagingOperationDefinition operation(String program) {
        DefaultMessage header = new DefaultMessage();
        header.add(new DefaultMessageField("Program", program));
        MessageField field = new DefaultMessageField("header", header);
        MEPProperties.EndpointGetter endpoint = new MEPProperties.EndpointGetter("logical", new MessageFieldNode(null, field, true), null);
        return new MessagingOperationDefinition("op", MEPType.IN_OUT, new MEPProperties(List.of(endpoint)));
    }

    @Test
    void recordedEventsBecomeRequestAndReplyEvents() throws Exception {
        Proxy.CTGRecordedEvent.Builder ctg = Proxy.CTGRecordedEvent.newBuilder().setType(Proxy.CTGRecordedEvent.Type.REQUEST)
                .setProgram("PAYPROG").setServer("CICSA").setPayloadLength(2);
        // The request has type REQUEST, program PAYPROG, server CICSA, payload length 2 and
        // timestamp 5. The proxy type CTG and the timestamp are set on the outer RecordedEvent.
        MonitorEvent request = provider.createEvent("src", "c1", Collections.emptyList(),
                Proxy.RecordedEvent.newBuilder().setType(Proxy.ProxyType.CTG).setTimestamp(5).setCtgRecordedEvent(ctg).build());
        // The description takes the form "<program> on <server>".
        assertEquals("PAYPROG on CICSA", request.getDescription());
        assertEquals(TransportMonitorEvent.DirectionType.REQUEST, ((TransportMonitorEvent) request).getDirection());
        assertEquals(5, request.getTimestamp());
        // The monitor event's message is named "Commarea".
        assertEquals("Commarea", request.getMessage().getName());

        // This reply carries only the CTG event type RESPONSE, with no program, server, proxy type
        // or timestamp.
        MonitorEvent reply = provider.createEvent("src", "c1", Collections.emptyList(), Proxy.RecordedEvent.newBuilder()
                .setCtgRecordedEvent(Proxy.CTGRecordedEvent.newBuilder().setType(Proxy.CTGRecordedEvent.Type.RESPONSE)).build());
        // When program and server are absent, the description falls back to these wordings.
        assertEquals("Unknown program on unknown server", reply.getDescription());
        assertEquals(TransportMonitorEvent.DirectionType.REPLY, ((TransportMonitorEvent) reply).getDirection());
        // A RecordedEvent with no CTG event at all is refused with an exception.
        assertThrows(Exception.class, () -> provider.createEvent("src", "c", Collections.emptyList(), Proxy.RecordedEvent.newBuilder().build()));

        // the save wizard names the event after the description's first word
        assertEquals("PAYPROG", new CTGRecordingStudioWizardExtensionFactory().createNameGenerator()
                .generateNameFor(new RecordingStudioWizardItem(request)).getName());
    }

    @Test
    void recordingConditionIsServerAndProgram() throws Exception {
        SimpleXMLConfig config = new SimpleXMLConfig();
        config.set("Server", "CICSA");
        CTGTransport transport = new CTGTransport(config);
        Project project = new Project("p");
        // The ids "logical", "op" and "physical" carry the item names used in the error messages
        // below.
        project.getApplicationModel().addItem("logical", item("Payments", "ctg_transport"));
        project.getApplicationModel().addItem("op", item("Pay", "operation"));
        project.getApplicationModel().addItem("physical", item("Gateway", "ctg_transport"));
        // This resolver answers every id with the one transport whose config has Server CICSA.
        TransportResolver bound = id -> transport;

        // The result ANDs two conditions: the server name taken from the resolved transport's
        // config, and the program name taken from the operation's header.
        Proxy.Condition c = provider.getCondition(operation("PAYPROG"), project, bound);
        assertEquals(Proxy.Condition.Type.AND, c.getType());
        assertEquals("CICSA", c.getFirstCondition().getStringCondition());
        assertEquals(Proxy.Condition.Type.PROGRAM_NAME, c.getSecondCondition().getType());
        assertEquals("PAYPROG", c.getSecondCondition().getStringCondition());

        OperationMonitorProviderException noProgram = assertThrows(OperationMonitorProviderException.class,
                () -> provider.getCondition(operation(" "), project, bound));
        assertEquals("Unable to determine program name for operation 'Pay'", noProgram.getMessage());
        OperationMonitorProviderException unbound = assertThrows(OperationMonitorProviderException.class,
                () -> provider.getCondition(operation("P"), project, id -> null));
        assertEquals("Transport 'Payments' is not bound in this environment", unbound.getMessage());

        // This is false while "logical" has no binding in the environment, even though the
        // resolver would supply a transport. Binding it to "physical" makes it true.
        assertFalse(provider.canProvideMonitorDefinition(project, operation("P"), bound));
        project.getEnvironmentRegistry().getEnvironment().bind("logical", "physical");
        assertTrue(provider.canProvideMonitorDefinition(project, operation("P"), bound));
    }

    @Test
    void reusedHeaderKeepsOnlyTheListedFields() {
        DefaultMessage header = new DefaultMessage();
        header.add(new DefaultMessageField("Program", "P"));
        header.add(new DefaultMessageField("CICS Return Code", 0));
        header.add(new DefaultMessageField("Commarea Length", 10));
        header.add(new DefaultMessageField("Server", "CICSA"));
        // Called with false, the transform keeps Program and CICS Return Code and removes Commarea
        // Length and Server from the header in place.
        new CTGMessageReuseTransformer().transform(header, false);
        assertEquals("P", header.get("Program").getValue());
        assertEquals(0, header.get("CICS Return Code").getValue());
        assertNull(header.get("Commarea Length"));
        assertNull(header.get("Server"));
    }
}
