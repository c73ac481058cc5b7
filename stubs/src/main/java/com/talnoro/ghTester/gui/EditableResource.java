/*
 * Stand-in for the host's editable resource: an item of a project (a transport, a service...) of
 * a type; a template of a resource kind creates new ones.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.project.core.Project;

import java.io.Serializable;

public abstract class EditableResource implements Serializable {

    private final transient Project project;

    protected EditableResource(Project project) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }

    public abstract String getType();

    public abstract EditableResource create(Project project);

    public boolean isUserCreatable() {
        return true;
    }

    // Members added for 014's integration server: the resource's id in its project.
    private String m_id = java.util.UUID.randomUUID().toString();

    public String getID() {
        return m_id;
    }

    public void setID(String id) {
        m_id = id;
    }

    /** The text the project tree shows for the resource (its id unless the resource says). */
    public String getDisplayDescription() {
        return getID();
    }
}
