package com.talnoro.a3.jms.destination.v110;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.probe.model.EditableResourceProbePropertySourceAdaptor;

import java.util.ArrayList;

/**
 * Reads the probe properties from the resource's saved transport configuration.
 */
public class JMSDestinationTransportProbePropertySource extends EditableResourceProbePropertySourceAdaptor {

    public JMSDestinationTransportProbePropertySource(final EditableResource editableResource) {
        super(editableResource);
    }

    public Iterable<String> getProperties() {
        final ArrayList<String> supportProps = new ArrayList<String>();

        supportProps.add("url");
        supportProps.add("User");
        supportProps.add("Password");

        return supportProps;
    }

    public String getPropertyValue(final String propertyName) {
        final TransportDefinition def = (TransportDefinition) m_editableResource;

        // The state is saved into a fresh config on every call, so each value reflects the
        // resource as it is right now.
        final Config config = new SimpleXMLConfig();

        def.saveTransportState(config);

        if (propertyName.equals("url")) {
            return config.getString("url", "");
        }

        if (propertyName.equals("User")) {
            return config.getString("User", "");
        }

        if (propertyName.equals("Password")) {
            return config.getString("Password", "");
        }

        // An unknown name gives an empty string, just like a property that is missing.
        return "";
    }
}
