/*
 * Stand-in for the host's cache of resource properties shown in the project tree: "selfDescribing"
 * is a resource's description.
 */
package com.talnoro.ghTester.project.core;

import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.EditableResource;

public class EditableResourcePropertyCache {

    private final Project m_project;

    EditableResourcePropertyCache(Project project) {
        m_project = project;
    }

    public String getProperty(String id, String property) {
        EditableResource resource = m_project.getApplicationModel().getEditableResource(id);
        if (!"selfDescribing".equals(property) || resource == null) {
            return null;
        }
        return resource instanceof AbstractEditableResource ? ((AbstractEditableResource) resource).getDisplayDescription() : id;
    }
}
