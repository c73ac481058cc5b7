/*
 * Finds the host of a Broker transport definition for the network model. It saves the definition's
 * state into a temporary config and reads its "url" entry; when the whole URL matches
 * WMBrokerConstants.HOST_PORT, capture group 1 is the host, and otherwise "localhost" is returned.
 */
package com.talnoro.a3.wmbroker;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.network.model.EditableResourcePhysicalHostTranslator;

import java.util.regex.Matcher;

public class WMBrokerTransportPhysicalHostTranslator implements EditableResourcePhysicalHostTranslator
{
    @Override
    public String getHost(EditableResource editableResource)
    {
        Config config = new SimpleXMLConfig();
        ((TransportDefinition) editableResource).saveTransportState(config);
        String url = config.getString("url", null);
        String host;
        if (url == null)
        {
            host = "localhost";
        }
        else
        {
            final Matcher matcher = WMBrokerConstants.HOST_PORT.matcher(url);
            // matches() needs the entire URL to fit the pattern. A URL that only contains a
            // matching part falls back to "localhost".
            if ( matcher.matches() )
            {
                host = matcher.group(1);
            }
            else
            {
                host = "localhost";
            }
        }
        return host;
    }
}
