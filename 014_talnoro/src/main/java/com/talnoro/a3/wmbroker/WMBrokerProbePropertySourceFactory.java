/*
 * Plugs the broker into probe editing: each call wraps the given editable resource in a new broker
 * probe property source and returns it.
 */
package com.talnoro.a3.wmbroker;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.probe.model.EditableResourceProbePropertySourceFactory;
import com.talnoro.ghTester.probe.model.ProbePropertySource;

public class WMBrokerProbePropertySourceFactory implements EditableResourceProbePropertySourceFactory {

	public ProbePropertySource createProbePropertySource(EditableResource localResource) {
		return new WMBrokerProbePropertySource(localResource);
	}

}
