/*
 * Finds the host of a CTG transport by saving the transport's state into a new XML config and
 * reading back its Host entry.
 */
package com.talnoro.a3.ctg.utils;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.network.model.EditableResourcePhysicalHostTranslator;

public class CTGTransportPhysicalHostTranslator implements EditableResourcePhysicalHostTranslator {
	
	@Override
	public String getHost(final EditableResource editableResource) {
		final Config config = new SimpleXMLConfig();
		((TransportDefinition)editableResource).saveTransportState(config);
		return config.getString("Host");
	}
}
