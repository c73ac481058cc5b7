/*
 * Exposes the url, User and Password settings of a Sonic destination transport definition to
 * probes. Each getPropertyValue call saves the definition's whole transport state into a new XML
 * config and reads the requested key back from it, so values always reflect the definition as it
 * is now.
 */
package com.talnoro.a3.jms.sonic;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.probe.model.EditableResourceProbePropertySourceAdaptor;

import java.util.ArrayList;

public class SonicDestinationTransportProbePropertySource extends EditableResourceProbePropertySourceAdaptor {

	public SonicDestinationTransportProbePropertySource(EditableResource editableResource) {
		super(editableResource);
	}

	@Override
	public Iterable<String> getProperties() {

		ArrayList<String> supportProps = new ArrayList<String>();
		supportProps.add("url");
		supportProps.add("User");
		supportProps.add("Password");
		return supportProps;

	}

	@Override
	public String getPropertyValue(String propertyName) {

		// Throws ClassCastException if the wrapped resource is not a TransportDefinition;
		// propertyName must be non-null for the comparisons below.
		TransportDefinition def = (TransportDefinition) m_editableResource;
		Config config = new SimpleXMLConfig();
		def.saveTransportState(config);

		if (propertyName.equals("url")) {
			return config.getString("url", ""); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (propertyName.equals("User")) {
			return config.getString("User", ""); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (propertyName.equals("Password")) {
			return config.getString("Password", ""); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			// Unknown names, like keys absent from the saved state, yield the empty string.
			return "";
		}
	}

}
