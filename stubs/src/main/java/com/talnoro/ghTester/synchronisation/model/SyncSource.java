/*
 * Stand-in for the host's synchronisation source: a project resource that a parser reads a system
 * from (its id is the resource's).
 */
package com.talnoro.ghTester.synchronisation.model;

import com.talnoro.ghTester.gui.EditableResource;

import java.util.Collections;
import java.util.List;

public abstract class SyncSource {

    private final EditableResource m_resource;
    private final List<String> m_dependencies;

    /** dependencies: ids of the sources to synchronise first (null: none). */
    protected SyncSource(EditableResource resource, List<String> dependencies) {
        m_resource = resource;
        m_dependencies = dependencies == null ? Collections.emptyList() : dependencies;
    }

    public abstract SyncSourceParser createParser();

    public abstract String getType();

    public String getID() {
        return m_resource.getID();
    }

    public EditableResource getResource() {
        return m_resource;
    }

    public List<String> getDependencies() {
        return m_dependencies;
    }
}
