/*
 * Registers the WM Broker support with the plugin framework: getExtensions lists eleven extension
 * points, each paired with an instance id, and getInstance builds the object for a given id. The
 * two must stay in step, since each listed id has its own branch in getInstance and an unmatched
 * id yields null. Four ids are class names of the template, formatter, GUI factory and type
 * plugin; the rest are string keys tying the transport resource to the application, domain and
 * network models and to probe support, most through the "wmbroker_transport" identifier.
 */
package com.talnoro.a3.wmbroker;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelPlugin;
import com.talnoro.ghTester.domainmodel.extensions.DomainModelPhysicalItemPlugin;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.ghTester.network.extensions.NetworkModelPlugin;
import com.talnoro.ghTester.probe.extensions.EditableResourceProbePropertySourceFactoryPlugin;
import com.talnoro.ghTester.probe.extensions.ProbeConfigFactoryPlugin;
import com.talnoro.ghTester.probe.extensions.ProbeForEditableResourcePlugin;
import com.talnoro.ghviewer.plugins.wmbroker.BrokerProbeConfigFactory;
import com.talnoro.type.TypePlugin;
import com.talnoro.wm.nls.GHMessages;

import java.util.Arrays;
import java.util.List;

/**
 * Plugin to support the WM Broker.
 * 
 */
public class WMBrokerPlugin extends A3Plugin {
    private static final String DESCRIPTION = GHMessages.WMBrokerPlugin_description;

    /**
     * Built once and shared by all plugin instances; Arrays.asList yields a fixed-size list, and
     * getExtensions hands out this same list.
     */
    static List<A3Extension> extensions =
        Arrays.asList(new A3Extension(TransportTemplate.EXTENSION_POINT_ID, WMBrokerTransportTemplate.class.getName()),
                      new A3Extension(MessageFormatter.EXTENSION_POINT_ID, WMBrokerMessageFormatter.class.getName()),
                      new A3Extension(A3GUIFactory.EXTENSION_POINT_ID, WMBrokerGUIFactory.class.getName()),
                      new A3Extension(TypePlugin.EXTENSION_POINT_ID, "com.talnoro.a3.wmbroker.WMBrokerTypePlugin"),
                      new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "wmbroker.transport.resource"),
                      new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "wmbroker.transport.item"),
                      new A3Extension(DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID, "physical.wmbroker"),
                      new A3Extension(EditableResourceProbePropertySourceFactoryPlugin.EXTENSION_POINT_ID, "wmbroker.transport.sourcefactory"),
                      new A3Extension(ProbeForEditableResourcePlugin.EXTENSION_POINT_ID, "probe.wmbroker"),
                      new A3Extension(ProbeConfigFactoryPlugin.EXTENSION_POINT_ID, "probe.wmbroker.factory"),
                      new A3Extension(NetworkModelPlugin.EXTENSION_POINT_ID, "net.model.wmbroker")
                      );
            
    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public Iterable<A3Extension> getExtensions() {
        return extensions;
    }

    /**
     * Creates a new object on every call, with nothing cached between calls.
     */
    @Override
    public Object getInstance(String instanceID) {
        
        if (WMBrokerTransportTemplate.class.getName().equals(instanceID)) {
            return new WMBrokerTransportTemplate();
        }
        if (WMBrokerMessageFormatter.class.getName().equals(instanceID)) {
            return new WMBrokerMessageFormatter();
        }
        if (WMBrokerGUIFactory.class.getName().equals(instanceID)) {
            return new WMBrokerGUIFactory();
        }
        // A null id passes the three class-name checks above and then throws NullPointerException
        // here.
        if (instanceID.equals("com.talnoro.a3.wmbroker.WMBrokerTypePlugin")) {
            return new WMBrokerTypePlugin();
        }
        if ("wmbroker.transport.resource".equals(instanceID)) {
            // The resource plugin wraps an editable-resource template built over a fresh
            // WMBrokerTransportTemplate, registered under "wmb".
            return EditableResourcePlugin.createPluginTransport(new WMBrokerTransportEditableResourceTemplate(null, new WMBrokerTransportTemplate()), "wmb");
        }
        if ("wmbroker.transport.item".equals(instanceID)) {
            return new ApplicationModelPlugin("wmbroker_transport", ApplicationModelRoot.PHYSICAL);
        }
        if ("physical.wmbroker".equals(instanceID)) {
            // Maps the broker transport item onto the generic infrastructure component resource
            // type.
            return DomainModelPhysicalItemPlugin.createSingleMapping("wmbroker_transport", "infrastructure_component_resource");
        }
        if ("net.model.wmbroker".equals(instanceID)) {
            return new NetworkModelPlugin("wmbroker_transport", new WMBrokerTransportPhysicalHostTranslator());
        }
        if ("probe.wmbroker".equals(instanceID)) {
            // This entry and the probe config factory below share the "ghviewer.plugin.wmbroker"
            // id, linking the probe to its configuration.
            return new ProbeForEditableResourcePlugin("ghviewer.plugin.wmbroker", "wmbroker_transport");
        }
        if ("wmbroker.transport.sourcefactory".equals(instanceID)) {
            return new EditableResourceProbePropertySourceFactoryPlugin("wmbroker_transport", new WMBrokerProbePropertySourceFactory());
        }
        if ("probe.wmbroker.factory".equals(instanceID)) {
            return new ProbeConfigFactoryPlugin("ghviewer.plugin.wmbroker", new BrokerProbeConfigFactory());
        }
        
        return null;
    }

}
