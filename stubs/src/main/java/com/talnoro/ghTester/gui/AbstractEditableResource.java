/*
 * Stand-in for the host's base of a project resource that saves its own state (a component, an
 * operation...) and may have a viewer.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.project.core.Project;

public abstract class AbstractEditableResource extends EditableResource {

    protected AbstractEditableResource(Project project) {
        super(project);
    }

    public String getVersion() {
        return "1.0";
    }

    public boolean hasResourceViewer() {
        return true;
    }

    public ResourceViewer<?> getResourceViewer() {
        return null;
    }

    /** Writes the resource's state into config. */
    public void saveResourceState(Config config) {
    }

    public void restoreResourceState(Config config, ResourceDeserialisationContext context) {
    }
}
