/*
 * Tests the save-wizard extension registered for transport type "mq_transport". Its name generator
 * names operations from the header queueName or a SOAP action property. Its metadata builder sets
 * dependencies, formatter and headers on a saved operation. The item helper wraps a stub monitor
 * event whose header holds the optional fields.
 */
package com.talnoro.a3.mq.rsw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.eventmonitor.MonitorEvent;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.NameGeneratorProcessor.INameGeneratorResult;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.NameGeneratorProcessor.NameGenerator;
import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.RecordingStudioWizardExtensionFactory;
import org.eclipse.core.runtime.IConfigurationElement;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;

class MQNameGeneratorTest {

    /**
     * A null argument leaves its field out, which is how the tests model messages with no queue or
     * no action.
     */
    static RecordingStudioWizardItem item(String queue, String soapAction) {
        DefaultMessage header = new DefaultMessage();
        if (queue != null) {
            header.add(new MessageField("queueName", queue));
        }
        if (soapAction != null) {
            ((DefaultMessage) header.addChildMessage("Properties", null).getValue()).add(new MessageField("SOAPJMS_soapAction", soapAction));
        }
        A3Message message = new A3Message(header, new DefaultMessage());
        // Only getMessage and getDescription carry data; the timestamp is 0 and the correlation
        // value is null.
        return new RecordingStudioWizardItem(new MonitorEvent() {
            public A3Message getMessage() {
                return message;
            }

            public String getDescription() {
                return queue;
            }

            public long getTimestamp() {
                return 0;
            }

            public String getCorrelationValue() {
                return null;
            }
        });
    }

    static RecordingStudioWizardExtensionFactory registered() throws Exception {
        // Returns the first registered extension for "mq_transport"; the AssertionError fails the
        // test when there is none.
        for (IConfigurationElement e : ServiceRegistry.getConfigurationElementsFor("com.talnoro.ghTester.recordingstudio.saveWizardExtensions")) {
            if ("mq_transport".equals(e.getAttribute("transportType"))) {
                return (RecordingStudioWizardExtensionFactory) e.createExecutableExtension("class");
            }
        }
        throw new AssertionError("no save-wizard extension");
    }

    @Test
    void requestAndReplyQueuesNameTheOperationUnlessASoapActionDoes() throws Exception {
        // A result is also a generator: calling generateNameFor on a request's result with the
        // next item names the request and reply pair.
        NameGenerator generator = registered().createNameGenerator();
        INameGeneratorResult request = generator.generateNameFor(item("ORDERS.REQ", null));
        assertEquals("ORDERS.REQ", request.getName());
        // "ORDERS.REQ" followed by "ORDERS.REPLY" gives "ORDERS.REQ - ORDERS.REPLY", and an item
        // with no queue keeps just the request name.
        assertEquals("ORDERS.REQ - ORDERS.REPLY", ((NameGenerator) request).generateNameFor(item("ORDERS.REPLY", null)).getName());
        assertEquals("ORDERS.REQ", ((NameGenerator) request).generateNameFor(item(null, null)).getName());

        // A SOAP action takes precedence over the queue: the test expects
        // "\"urn:shop/placeOrder\"" to give "placeOrder".
        assertEquals("placeOrder", generator.generateNameFor(item("ORDERS.REQ", "\"urn:shop/placeOrder\"")).getName());
        // With no queue and no action, the generator returns the shared UnknownResult instance
        // itself.
        assertSame(INameGeneratorResult.UnknownResult.INSTANCE, generator.generateNameFor(item(null, null)));
    }

    @Test
    void savedOperationDependsOnTheMessageSchemaAndItsStubParticipates() throws Exception {
        MessagingOperationDefinition operation = new MessagingOperationDefinition("op", MEPType.IN_OUT, new MEPProperties(List.of()));
        SimpleXMLConfig stubHeader = new SimpleXMLConfig();
        // subMode starts at 100 on the stub endpoint header so that the "101" expected after build
        // shows the builder changed it.
        stubHeader.set("subMode", 100);
        operation.getProperties().getStubEndpointSetter(0).setHeader(stubHeader);
        MEPProperties.EndpointSetter endpoint = operation.getProperties().getTestEndpointSetter(0);
        // The node carries the transport id "mq-transport-1", which the test expects among the
        // operation's dependencies.
        A3MsgNode message = new A3MsgNode(item("ORDERS.REQ", null).getEvent().getMessage(), "mq-transport-1");
        registered().createOperationMetadataBuilder().build(operation, message, endpoint);
        assertEquals(Set.of("MQ Message", "mq-transport-1"), operation.getDependencies().mutable());
        assertEquals("mq_dynamic_msg_formatter", endpoint.getFormatterID());
        // assertSame requires the endpoint to hold the very header object of the message.
        assertSame(message.getHeader(), endpoint.getHeader());
        assertEquals("101", stubHeader.getString("subMode"));
    }
}
