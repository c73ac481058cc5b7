/*
 * Exposes eight transport settings to the probe. getProperties names them by WMBrokerConstants
 * keys, and getPropertyValue reads one by saving the resource's whole transport state into a fresh
 * XML config, then looking the key up with an empty-string default.
 */
package com.talnoro.a3.wmbroker;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.probe.model.EditableResourceProbePropertySourceAdaptor;

import java.util.Arrays;

public class WMBrokerProbePropertySource extends EditableResourceProbePropertySourceAdaptor {

	public WMBrokerProbePropertySource(EditableResource resource) {
		super(resource);
	}
	
	@Override
	public Iterable<String> getProperties() {
		return Arrays.asList(new String[] {WMBrokerConstants.URL, WMBrokerConstants.BROKER, WMBrokerConstants.CLIENT_ID, WMBrokerConstants.CLIENT_GROUP, WMBrokerConstants.APP_NAME, WMBrokerConstants.ACCESS_LABEL_HINT, WMBrokerConstants.AUTOMATIC_RECONNECT, WMBrokerConstants.SHARE_CONNECTION});
	}
	
	@Override
	public String getPropertyValue(String prop) {
		// The resource must be a TransportDefinition for this cast, and its full state is saved
		// again on every property read.
		TransportDefinition transportDefinition = (TransportDefinition) m_editableResource;
		Config cfg = new SimpleXMLConfig();
		transportDefinition.saveTransportState(cfg);
		return cfg.getString(prop, "");
	}

}
