/*
 * Finds the physical host of an MQ transport resource. It saves the transport's state into a fresh
 * XML config and reads the connection settings back from it. Channel connections report the Host
 * value, while CCDT connections report null.
 */
package com.talnoro.a3.mq.utils;

import com.talnoro.a3.mq.ConnectionConfigurationType;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.network.model.EditableResourcePhysicalHostTranslator;

public class MQTransportPhysicalHostTranslator implements EditableResourcePhysicalHostTranslator {

    @Override
    public String getHost(EditableResource editableResource) {

        // The cast on the next line assumes the resource is a TransportDefinition; any other type
        // throws ClassCastException.
        Config config = new SimpleXMLConfig();
        ((TransportDefinition) editableResource).saveTransportState(config);
        // If connectionConfigType is missing, it defaults to CHANNEL, so the Host value is
        // returned.
        ConnectionConfigurationType configType = config.getEnum(ConnectionConfigurationType.class,
                                                                "connectionConfigType",
                                                                ConnectionConfigurationType.CHANNEL);

        switch (configType) {
        case CCDT:
            // No single host is known for a CCDT connection
            return null;
        case CHANNEL:
        default:
            return config.getString("Host");
        }
    }
}
