/*
 * Stand-in for the host's text of a chosen physical resource: its description, or an error text.
 */
package com.talnoro.ghTester.gui.resourceselection;

import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;

public class PhysicalRenderingStrategy {

    private final String m_defaultValue;

    public PhysicalRenderingStrategy(String defaultValue) {
        m_defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return m_defaultValue;
    }

    public String getDisplayText(Project project, String resourceID) {
        if (resourceID == null || resourceID.trim().isEmpty()) {
            return getEmptyResourceErrorString();
        }
        EditableResource resource = project.getApplicationModel().getEditableResource(resourceID);
        if (resource == null) {
            return getInvalidResourceErrorString(project, resourceID);
        }
        return resource instanceof AbstractEditableResource ? ((AbstractEditableResource) resource).getDisplayDescription() : resourceID;
    }

    public String getEmptyResourceErrorString() {
        return "No resource selected";
    }

    public String getInvalidResourceErrorString(Project project, String resourceID) {
        return "Unknown resource " + resourceID;
    }
}
