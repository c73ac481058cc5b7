/*
 * Stand-in for the host's factory of probe property sources for editable resources.
 */
package com.talnoro.ghTester.probe.model;

import com.talnoro.ghTester.gui.EditableResource;

public interface EditableResourceProbePropertySourceFactory {

    ProbePropertySource createProbePropertySource(EditableResource editableResource);
}
