/*
 * Checks that the MQ plugin publishes its extensions and that the plugin descriptors register the
 * MQ services under the expected extension points and IDs. The plugin's own extension list is
 * walked first, and each entry is resolved back to an instance. Then each registered service is
 * fetched from ServiceRegistry by point and ID, and its type, class or identity is checked.
 * Extensions known only by their point are found with a helper that picks the first MQ-named
 * class.
 */
package com.talnoro.a3.mq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rational.rit.observation.points.ObservationPointFactory;
import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.ProxyRoutingRuleFactory;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.TextNodePayloadMediator;
import com.talnoro.a3.mq.gui.MQGUIFactory;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelPlugin;
import com.talnoro.ghTester.network.extensions.NetworkModelPlugin;
import com.talnoro.ghTester.recordingstudio.extensions.MonitorableSourcePlugin;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.RecordingStudioWizardExtensionFactory;
import com.talnoro.passthrough.PassThroughBehaviour;
import com.talnoro.passthrough.PassThroughFactory;
import org.eclipse.core.runtime.IConfigurationElement;
import org.junit.jupiter.api.Test;

class MQPluginTest {

    /**
     * Returns a new instance of the first element under the point whose class attribute contains
     * ".mq." or ".MQ". This is how the MQ contribution is told apart from other plugins'
     * contributions to the same point. When no element matches, it fails with the point name as
     * the message.
     */
    static Object extension(String point) throws Exception {
        for (IConfigurationElement e : ServiceRegistry.getConfigurationElementsFor(point)) {
            if (e.getAttribute("class").contains(".mq.") || e.getAttribute("class").contains(".MQ")) {
                // createExecutableExtension builds a fresh object from the class attribute each
                // time the helper is called.
                return e.createExecutableExtension("class");
            }
        }
        throw new AssertionError(point);
    }

    @Test
    void pluginsEightExtensionsAndTheDescriptorsRegistrations() throws Exception {
        MQPlugin plugin = new MQPlugin();
        int n = 0;
        // Each extension's ID must resolve through getInstance to an object of the type its
        // extension point declares. The ID is passed as the failure message.
        for (A3Extension e : plugin.getExtensions()) {
            n++;
            assertTrue(e.getExtensionPoint().isInstance(plugin.getInstance(e.getID())), e.getID());
        }
        // The count pins the list at exactly eight, so adding or dropping an extension must update
        // this number.
        assertEquals(8, n);
        // An ID the plugin does not know yields null rather than an exception.
        assertNull(plugin.getInstance("mq.unknown"));

        TransportTemplate template = ServiceRegistry.getService(TransportTemplate.EXTENSION_POINT_ID, "com.talnoro.a3.mq.MQTransportTemplate");
        SimpleXMLConfig config = new SimpleXMLConfig();
        // The config only needs a queue manager name for the template to build an MQ transport.
        config.set("QueueManager", "QM1");
        assertTrue(template.create(config) instanceof MQTransport);
        // assertSame proves the registry hands out the formatter singleton itself, not a copy.
        assertSame(MQDynamicFormatter.getInstance(), ServiceRegistry.getService(MessageFormatter.EXTENSION_POINT_ID, "mq.formatter"));
        assertTrue(ServiceRegistry.getService(A3GUIFactory.EXTENSION_POINT_ID, "com.talnoro.a3.mq.gui.MQGUIFactory") instanceof MQGUIFactory);
        // The application model and network model entries both report the same "mq_transport"
        // type. This ties them to the transport type used by the pass-through defaults below.
        assertEquals("mq_transport", ServiceRegistry.getService(ApplicationModelPlugin.EXTENSION_POINT_ID, "mq.transport.item").getType());
        assertEquals("mq_transport", ServiceRegistry.getService(NetworkModelPlugin.EXTENSION_POINT_ID, "net.model.ibmmq").getType());
        assertEquals("MQ-QueueManager", ServiceRegistry.getService(MonitorableSourcePlugin.EXTENSION_POINT_ID, "mqqm.monitorable.source.editor").getSourceType());

        // With no other setting, MQ traffic passed through the stub is discarded by default.
        assertEquals(PassThroughBehaviour.DISCARD,
                ((PassThroughFactory) extension("com.talnoro.passthrough.factories")).createDefaultProperties("mq_transport").getBehaviour());
        // These two services are looked up by interface, so the test only requires that an MQ
        // implementation appears among them.
        assertTrue(ServiceRegistry.getServices(ProxyRoutingRuleFactory.class).stream().anyMatch(f -> f instanceof MQProxyRoutingRuleFactory));
        assertTrue(ServiceRegistry.getServices(TextNodePayloadMediator.class).stream().anyMatch(m -> m instanceof MQMessagePayloadMediator));
        assertTrue(extension("com.talnoro.ghTester.recordingstudio.saveWizardExtensions") instanceof RecordingStudioWizardExtensionFactory);
        assertEquals("WebSphere MQ", ((ObservationPointFactory) extension("com.ibm.rational.rit.observation.points")).getType());
        assertTrue(extension("com.talnoro.ghTester.recordingstudio.monitorProviders") instanceof com.talnoro.ghTester.recordingstudio.MQQueueManagerMonitorProvider);
    }
}
