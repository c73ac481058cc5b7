/*
 * Factory passed to the destination property-source registration in SonicPlugin; each call wraps
 * the given editable resource in a new SonicDestinationTransportProbePropertySource.
 */
package com.talnoro.a3.jms.sonic;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.probe.model.EditableResourceProbePropertySourceFactory;
import com.talnoro.ghTester.probe.model.ProbePropertySource;

public class SonicDestinationTransportProbePropertySourceFactory implements
		EditableResourceProbePropertySourceFactory {

	@Override
	public ProbePropertySource createProbePropertySource(
			EditableResource editableResource) {
		return new SonicDestinationTransportProbePropertySource(editableResource);
	}

}
