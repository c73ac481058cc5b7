/*
 * Exposes a Sonic topic transport resource's url, User and Password values as probe properties: it
 * lists the three names and looks each value up in a freshly saved copy of the transport state.
 */
package com.talnoro.a3.jms.sonic;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.probe.model.EditableResourceProbePropertySourceAdaptor;

import java.util.ArrayList;

public class SonicTopicTransportProbePropertySource extends
EditableResourceProbePropertySourceAdaptor {

	public SonicTopicTransportProbePropertySource(
			EditableResource editableResource) {
		super(editableResource);
	}

	@Override
	public Iterable<String> getProperties() {
		ArrayList<String> supportProps = new ArrayList<String>();
		supportProps.add("url"); //$NON-NLS-1$
		supportProps.add("User"); //$NON-NLS-1$
		supportProps.add("Password"); //$NON-NLS-1$

		return supportProps;
	}

	@Override
	public String getPropertyValue(String propertyName) {

		// The resource must be a TransportDefinition or this cast throws. State is saved again on
		// every call, so values follow current edits. Names match case-sensitively, and unknown
		// names, like missing keys, give an empty string.
		TransportDefinition def = (TransportDefinition) this.m_editableResource;
		Config config = new SimpleXMLConfig();
		def.saveTransportState(config);

        if (propertyName.equals("url")) { //$NON-NLS-1$
			return config.getString("url","");
		}

        if (propertyName.equals("User")) { //$NON-NLS-1$
			return config.getString("User","");
		}

        if (propertyName.equals("Password")) { //$NON-NLS-1$
			return config.getString("Password","");
		}

		return ""; //$NON-NLS-1$
	}

}
