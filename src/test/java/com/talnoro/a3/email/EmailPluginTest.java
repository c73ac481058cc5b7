/*
 * Tests how the email plug-in's registrations look through ServiceRegistry: the transport
 * template, GUI factory, editable resource template and network model plug-in. It also checks the
 * descriptor and schema source created from the plug-in's extension declarations, and the
 * host-name order that the network translator applies to a resource's transport state.
 */
package com.talnoro.a3.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.network.extensions.NetworkModelPlugin;
import com.talnoro.schema.Schema;
import java.util.Arrays;
import org.eclipse.core.runtime.IConfigurationElement;
import org.junit.jupiter.api.Test;

/** The email plug-in's registrations, as the host finds them through the registry. */
class EmailPluginTest {

    /**
     * Takes the first configuration element at the extension point whose attribute names a class
     * in the email package, and instantiates that class. orElseThrow fails the test when no
     * element matches.
     */
    private static Object create(String point, String attribute) throws Exception {
        IConfigurationElement[] elements = ServiceRegistry.getConfigurationElementsFor(point);
        return Arrays.stream(elements).filter(e -> e.getAttribute(attribute).startsWith("com.talnoro.a3.email."))
                .findFirst().orElseThrow().createExecutableExtension(attribute);
    }

    @Test
    void extensionsGiveTemplateFactoryAndModels() {
        assertEquals("Email", ServiceRegistry.getService(TransportTemplate.EXTENSION_POINT_ID, "email.transport.template").getName());
        assertEquals("Email", ServiceRegistry.getService(A3GUIFactory.EXTENSION_POINT_ID, "email.guifactory").getSupportedTemplateTypes()[0]);
        TransportDefinition resource = (TransportDefinition) ServiceRegistry.getService(EditableResourcePlugin.EXTENSION_POINT_ID, "email.transport.resource").getTemplate();
        // The resource template creates a transport definition with type
        // "email_contents_transport", the same type the network plug-in reports.
        assertEquals("email_contents_transport", resource.create(null).getType());
        NetworkModelPlugin network = ServiceRegistry.getService(NetworkModelPlugin.EXTENSION_POINT_ID, "email.network");
        assertEquals("email_contents_transport", network.getType());
        // the host of a resource: the SMTP host, else the IMAP host, else localhost
        assertEquals("localhost", network.getTranslator().getHost(resource));
        SimpleXMLConfig state = new SimpleXMLConfig("transport");
        state.set("imap_host", "imap.example");
        // The same state object is changed and set again before each lookup, so the translator
        // sees the new values.
        resource.setTransportState(state);
        assertEquals("imap.example", network.getTranslator().getHost(resource));
        state.set("host", "smtp.example");
        resource.setTransportState(state);
        assertEquals("smtp.example", network.getTranslator().getHost(resource));
        // An id the plug-in does not know yields null.
        assertNull(new EmailPlugin().getInstance("email.unknown"));
    }

    @Test
    void descriptorAndSchemaSourceFromPluginXml() throws Exception {
        EditableResourceTypeDescriptor descriptor = (EditableResourceTypeDescriptor) create("com.talnoro.ghTester.editableResourceTypes", "descriptor");
        assertEquals("Email Transport", descriptor.getDisplayType());
        assertEquals("Transports", descriptor.getGroupName());
        // refresh(null) builds the schema. Its first root is "EmailMessage", and the sixth child
        // of the "Headers" definition is "Subject".
        Schema schema = ((EmailSchemaSource) create("com.talnoro.schema.sources", "class")).refresh(null);
        assertEquals("EmailMessage", schema.getRoots().getChildrenRO().get(0).getID());
        assertEquals("Subject", schema.getDefinitions().getChildByIDThenByName("Headers").getChildrenRO().get(5).getName());
    }
}
