/*
 * Finds a transport's host by saving the transport's state into a fresh XML config and reading
 * back the Host value.
 */
package com.talnoro.a3.ibm.ims.connect.utils;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.network.model.EditableResourcePhysicalHostTranslator;

public class IMSConnectTransportPhysicalHostTranslator implements EditableResourcePhysicalHostTranslator {
	@Override
	public String getHost(EditableResource editableResource) {
		// The resource must be a TransportDefinition, or the cast throws ClassCastException.
		Config config = new SimpleXMLConfig();
		((TransportDefinition)editableResource).saveTransportState( config );
		return config.getString("Host"); 
	}

}
