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

    private String m_serialisedVersion;

    /** The version the saved state was written with (null until restored through restoreState). */
    public String getSerialisedVersion() {
        return m_serialisedVersion;
    }

    /** Saves the resource as the host does: its version (attribute "version"), then its state. */
    public void saveState(Config config) {
        config.set("version", getVersion());
        saveResourceState(config);
    }

    /** Restores what saveState wrote: the saved version first, then the state. */
    public void restoreState(Config config, ResourceDeserialisationContext context) {
        m_serialisedVersion = config.getString("version", null);
        restoreResourceState(config, context);
    }

    /** The tags the resource's fields may name: its project's. */
    public com.talnoro.tags.TagDataStore getTagDataStore() {
        return new com.talnoro.ghTester.project.ProjectTagDataStore(getProject());
    }
}
