/*
 * Finds the host a JMS transport resource connects to by serialising the resource's transport
 * settings into a fresh XML config and reading the address back out. An active direct connection
 * supplies its broker URL; otherwise the top-level url is used. The host is then parsed from that
 * string, with a second attempt for corbaloc addresses.
 */
package com.talnoro.a3.jms.utils;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.network.model.EditableResourcePhysicalHostTranslator;
import com.talnoro.ghTester.network.model.NetworkModelUtils;

/**
 * This translator understands how to convert an {@link EditableResource}
 * into an IP Address or hostname for a JMS-like resource.
 */
public class JMSTransportPhysicalHostTranslator implements EditableResourcePhysicalHostTranslator {

    @Override
    public String getHost(final EditableResource editableResource) {
        Config config = new SimpleXMLConfig();
        ((TransportDefinition) editableResource).saveTransportState(config); //Directly serialise editable resource
        String host;

        final Config direct = config.getChild("directConnection");
        if (direct != null && direct.getBoolean("active", false)) {
            host = direct.getString("brokerURL");
        } else {
            host = config.getString("url", null);
        }

        String result = null;
        if (host != null) {
            result = NetworkModelUtils.getHostForURI(host);

            if (result == null && host.startsWith("corbaloc::")) { //if url is of form corbaloc::[host]:[port]/%FactoryIdentifier, then need to parse again
                // Searching starts at index 10, just past the ten characters of "corbaloc::". For
                // corbaloc::host1:2809/Factory the next colon ends the host, giving host1; with no
                // further colon the result stays null.
                final int index = host.indexOf(':', 10);
                if (index != -1) {
                    result = host.substring(10, index);
                }
            }
        }

        return result;
    }
}
