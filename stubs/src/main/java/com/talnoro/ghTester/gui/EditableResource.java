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
}
