/*
 * Checks that the JMS plugin's listed extensions can all be reached through the service registry,
 * and that lookups build the expected kinds of objects. The first test asks the registry for each
 * extension by its extension point and id, and checks the result is an instance of that extension
 * point. The second samples templates, a GUI factory, a formatter, an editable resource, a message
 * plugin and a type plugin by id.
 */
package com.talnoro.a3.jms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.jms.messages.JMSStreamMessageFormatter;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.type.TypePlugin;
import org.junit.jupiter.api.Test;

/** JMSPlugin, found by the host's registry through 013's plugin.xml. */
class JMSPluginTest {

    @Test
    void everyListedExtensionAnswersThroughTheRegistry() {
        JMSPlugin plugin = new JMSPlugin();
        int count = 0;
        for (A3Extension extension : plugin.getExtensions()) {
            // The lookup uses the same two keys the plugin lists. A listed extension that the
            // registry cannot supply fails assertInstanceOf, which rejects null.
            Object service = ServiceRegistry.getService(extension.getExtensionPoint(), extension.getID());
            assertInstanceOf(extension.getExtensionPoint(), service, extension.getID());
            count++;
        }
        // The count pins the number of listed extensions at 40, so adding or removing one means
        // changing it here.
        assertEquals(40, count);
        assertEquals("JMS transports, message formatters and editors", plugin.getDescription());
    }

    @Test
    void extensionsAreMadeAsTheirIdsSay() {
        assertEquals("JMS Queue", ServiceRegistry.getService(TransportTemplate.EXTENSION_POINT_ID, "com.talnoro.a3.jms.queue.v102b.JMSQueueTransportTemplate").getName());
        // the JMS 1.1 template keeps the id of the queue package that saved projects name
        assertEquals("JMS Destination", ServiceRegistry.getService(TransportTemplate.EXTENSION_POINT_ID, "com.talnoro.a3.jms.queue.v110.JMSDestinationTransportTemplate").getName());
        // The topic GUI factory supports exactly one template type.
        assertArrayEquals(new String[] {"JMS Topic"}, ServiceRegistry.getService(A3GUIFactory.EXTENSION_POINT_ID, "com.talnoro.a3.jms.gui.JMSTopicGUIFactory").getSupportedTemplateTypes());
        // The id ends in JMSMessageFormatter, but the object the registry builds is a
        // JMSTransportMessageFormatter.
        assertInstanceOf(JMSTransportMessageFormatter.class, ServiceRegistry.getService(MessageFormatter.EXTENSION_POINT_ID, "com.talnoro.a3.jms.JMSMessageFormatter"));
        assertEquals("jtt", ServiceRegistry.getService(EditableResourcePlugin.EXTENSION_POINT_ID, "topic.transport.resource").getShortName());

        JMSMessagePlugin stream = ServiceRegistry.getService(JMSMessagePlugin.EXTENSION_POINT_ID, "jms.StreamMessage");
        assertEquals("jms.transport.temaplate", stream.getTemplateType());
        assertInstanceOf(JMSStreamMessageFormatter.class, stream.getJMSMessageFormatter());
        // The type plugin for stream messages gives the JMS stream message interface name as its
        // formatter id.
        assertEquals("javax.jms.StreamMessage", ServiceRegistry.getService(TypePlugin.EXTENSION_POINT_ID, "jms.StreamMessage.types").getMessageFormatterID());
        // a new object on every call; unknown ids give null
        assertNotSame(stream, ServiceRegistry.getService(JMSMessagePlugin.EXTENSION_POINT_ID, "jms.StreamMessage"));
        // getInstance is called directly on a new plugin, without going through the registry.
        assertNull(new JMSPlugin().getInstance("jms.NoSuchMessage"));
    }
}
