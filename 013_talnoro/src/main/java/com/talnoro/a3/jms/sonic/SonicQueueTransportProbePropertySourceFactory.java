/*
 * Supplies probe property sources for Sonic queue transport resources. Each call wraps the given
 * resource in a new SonicQueueTransportProbePropertySource, which then reads its url, User and
 * Password values on demand.
 */
package com.talnoro.a3.jms.sonic;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.probe.model.EditableResourceProbePropertySourceFactory;
import com.talnoro.ghTester.probe.model.ProbePropertySource;

public class SonicQueueTransportProbePropertySourceFactory implements EditableResourceProbePropertySourceFactory {

	/* (non-Javadoc)
	 * @see com.talnoro.ghTester.probe.model.EditableResourceProbePropertySourceFactory#createProbePropertySource(com.talnoro.ghTester.gui.EditableResource)
	 */
	@Override
	public ProbePropertySource createProbePropertySource(
			EditableResource editableResource) {

		return new SonicQueueTransportProbePropertySource(editableResource);
	}

}
