/*
 * Checks a physical resource against expected JMS connection properties: initial context factory,
 * provider URL and connection factory. Only a TransportDefinition can match. Its state is saved
 * into a fresh config, and the "icf", "url" and "cf" keys are compared one by one with
 * MatcherUtils.matches.
 */
package com.talnoro.jms.applicationmodel.compare;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.compare.MatcherUtils;
import com.talnoro.ghTester.applicationmodel.compare.PhysicalResourceMatcher;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.utils.net.IDNUtils;

import java.util.Map;

public class JMSDestinationPhysicalResourceMatcher implements PhysicalResourceMatcher {

	@Override
	public boolean matches(EditableResource er, Map<String, Object> resourceProperties) {

		// A new config is made on each call and is filled only when the resource is a transport
		// definition.
		Config config = new SimpleXMLConfig();

		if (er instanceof TransportDefinition) {
			String esInitialContextFactory = (String) resourceProperties.get(JMSMatcherConstants.PROPERTY_INITIAL_CONTEXT_FACTORY);
			String esProviderURL = (String) resourceProperties.get(JMSMatcherConstants.PROPERTY_PROVIDER_URL);
			// Only the expected URL is passed through IDNUtils.encodeHostWithinURI before it is
			// compared with the saved "url" value.
			esProviderURL = IDNUtils.encodeHostWithinURI( esProviderURL );
			String esConnectionFactory = (String) resourceProperties.get(JMSMatcherConstants.PROPERTY_CONNECTION_FACTORY);
			((TransportDefinition) er).saveTransportState(config);

			String cInitialContextFactory = config.getString( "icf" );
			String cProviderURL = config.getString( "url" );
			String cConnectionFactory = config.getString( "cf" );
			
			// The checks stop at the first mismatch; all three must match for the result to be
			// true.
			if ( !MatcherUtils.matches( esInitialContextFactory, cInitialContextFactory ) ) {return false;}
			if ( !MatcherUtils.matches( esProviderURL, cProviderURL ) ) {return false;}
			if ( !MatcherUtils.matches( esConnectionFactory, cConnectionFactory ) ) {return false;}

			return true;
		}
		// Any resource that is not a TransportDefinition never matches, whatever the properties
		// hold.
		return false;
	}

}
