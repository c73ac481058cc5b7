package com.talnoro.a3.ipsocket.utils;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.network.model.EditableResourcePhysicalHostTranslator;

import org.apache.commons.lang.StringUtils;

public class IPTransportPhysicalHostTranslator implements EditableResourcePhysicalHostTranslator {
    /**
     * Retrieve the transport host from the supplied transport definition.
     *
     * @return the transport host, in the case of a Server-side connection the
     *         host is 'localhost'.
     */
    @Override
    public String getHost(final EditableResource editableResource) {
        final Config config = new SimpleXMLConfig();
        final TransportDefinition transportDef = (TransportDefinition) editableResource;
        transportDef.saveTransportState(config);

        final String protocol = config.getString(IPConstants.PROTOCOL);
        String host = null;
        // UDP uses the default remote address and falls back to the hostname; the result may be
        // "".
        if (StringUtils.equals(protocol, IPConstants.UDP)) {
            host = config.getString(IPConstants.DEFAULT_REMOTE_ADDRESS, ""); //$NON-NLS-1$
            if (host.isEmpty()) {
                host = config.getString(IPConstants.HOSTNAME, ""); //$NON-NLS-1$
            }
        } else {
            // For TCP with no connection type set, null is returned.
            final String connection = config.getString(IPConstants.CONNETION, null);
            if (connection != null) {
                if (connection.equals(IPConstants.SERVER)) {
                    host = "localhost"; //$NON-NLS-1$
                } else {
                    host = config.getString(IPConstants.HOSTNAME, ""); //$NON-NLS-1$
                    // an empty client hostname falls back to localhost
                    if ("".equals(host)) {
                        host = "localhost";
                    }
                }
            }
        }
        return host;
    }
}
