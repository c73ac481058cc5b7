/*
 * Finds the host a Sonic transport connects to. It saves the resource's state into a new config,
 * picks the URL for the selected connection type and extracts the host with NetworkModelUtils.
 */
package com.talnoro.a3.jms.sonic;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.network.model.EditableResourcePhysicalHostTranslator;
import com.talnoro.ghTester.network.model.NetworkModelUtils;

public class SonicTransportPhysicalHostTranslator implements EditableResourcePhysicalHostTranslator {

	public SonicTransportPhysicalHostTranslator() {
	}

	@Override
	public String getHost(EditableResource editableResource) {

		Config config = new SimpleXMLConfig();
		((TransportDefinition) editableResource).saveTransportState(config);

		String host = null;
		// When "active" is true the direct "brokerURL" is used, otherwise the top-level "url". If
		// there is no "directConnection" child, neither is read and null is returned.
		Config child = config.getChild("directConnection");
		if (child != null) {
			if (child.getBoolean("active", false)) {
				host = child.getString("brokerURL", null);
			}
			else {
				host = config.getString("url", null);
			}
		}

		if (host != null) {
			return NetworkModelUtils.getHostForURI(host);
		}

		return null;
	}
}
