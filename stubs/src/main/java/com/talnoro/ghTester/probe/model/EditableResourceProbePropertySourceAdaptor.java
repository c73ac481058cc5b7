/*
 * Stand-in for the host's probe property source base class over an editable resource.
 */
package com.talnoro.ghTester.probe.model;

import com.talnoro.ghTester.gui.EditableResource;

public abstract class EditableResourceProbePropertySourceAdaptor implements ProbePropertySource {

    protected final EditableResource m_editableResource;

    protected EditableResourceProbePropertySourceAdaptor(EditableResource editableResource) {
        m_editableResource = editableResource;
    }
}
