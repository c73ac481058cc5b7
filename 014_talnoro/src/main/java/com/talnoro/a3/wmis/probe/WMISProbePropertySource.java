/*
 * Exposes a transport resource's settings as probe properties: nine fixed names, each value read
 * by saving the resource's current transport state into a fresh XML config.
 */
package com.talnoro.a3.wmis.probe;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.probe.model.EditableResourceProbePropertySourceAdaptor;

import java.util.Arrays;

public class WMISProbePropertySource extends EditableResourceProbePropertySourceAdaptor {

	public WMISProbePropertySource(EditableResource editableResource) {
		super(editableResource);
	}

	@Override
	public Iterable<String> getProperties() {
		return Arrays.asList("url", "userid", "password", "proxyHost", "proxyUserid", "proxyPassword", "fixedUri", "allowRedir", "retryServer");
	}

	@Override
	public String getPropertyValue(String propertyName) {
		// Any wrapped resource that is not a TransportDefinition throws ClassCastException here.
		final TransportDefinition def = (TransportDefinition) m_editableResource;
		final Config config = new SimpleXMLConfig();
		// State is re-saved on every lookup, so each value reflects the resource at call time.
		def.saveTransportState(config);
		return config.getString(propertyName);
	}

}
