/*
 * Stand-in for the host's viewer (editor) of a project resource: a panel over the resource.
 */
package com.talnoro.ghTester.gui.resourceviewer;

import javax.swing.JPanel;

public abstract class AbstractResourceViewer<T> extends JPanel {

    private final T m_resource;

    protected AbstractResourceViewer(T resource) {
        m_resource = resource;
    }

    public T getResource() {
        return m_resource;
    }

    /** Tells the viewer's listeners that the resource has unsaved edits (property "dirty"). */
    public void fireDirty() {
        firePropertyChange("dirty", false, true);
    }
}
