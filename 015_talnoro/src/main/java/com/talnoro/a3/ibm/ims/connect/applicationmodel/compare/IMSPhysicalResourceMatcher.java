/*
 * Checks whether host and port properties match the Host and Port settings of a transport
 * definition. Any resource that is not a TransportDefinition never matches. Both hosts go through
 * IDNUtils.encodeHost before comparison, so they are compared in the same encoded form.
 */
package com.talnoro.a3.ibm.ims.connect.applicationmodel.compare;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.compare.MatcherUtils;
import com.talnoro.ghTester.applicationmodel.compare.PhysicalResourceMatcher;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.utils.net.IDNUtils;

import java.util.Map;

/**
 * Checks whether a transport's settings match an IMS Connect Transport
 * instance.
 */
public class IMSPhysicalResourceMatcher implements PhysicalResourceMatcher {
    @Override
    public boolean matches(final EditableResource resource, final Map<String, Object> resourceProperties) {
        final Config tempConfig = new SimpleXMLConfig();
        if (resource instanceof TransportDefinition) {

            final String host = IDNUtils.encodeHost((String) resourceProperties.get(IMSMatcherConstants.PROPERTY_HOST));
            final String port = (String) resourceProperties.get(IMSMatcherConstants.PROPERTY_PORT);

            ((TransportDefinition) resource).saveTransportState(tempConfig);
            String cHost = IDNUtils.encodeHost(tempConfig.getString("Host"));
            String cPort = tempConfig.getString("Port");
            if (!MatcherUtils.matches(host, cHost)) {
                return false;
            }
            // The port is compared as text against the saved Port string, not as a number.
            if (!MatcherUtils.matches(port, cPort)) {
                return false;
            }

            return true;
        }

        return false;
    }
}
