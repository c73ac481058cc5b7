/*
 * Supplies the probe framework with a WMISProbePropertySource for each editable resource it is
 * given, creating a new adaptor on every call.
 */
package com.talnoro.a3.wmis.probe;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.probe.model.EditableResourceProbePropertySourceFactory;
import com.talnoro.ghTester.probe.model.ProbePropertySource;

public class WMISProbePropertySourceFactory implements EditableResourceProbePropertySourceFactory {

	@Override
	public ProbePropertySource createProbePropertySource(EditableResource editableResource) {
		return new WMISProbePropertySource(editableResource);
	}

}
