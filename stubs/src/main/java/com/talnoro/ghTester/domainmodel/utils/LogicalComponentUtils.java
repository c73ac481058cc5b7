/*
 * Stand-in for the host's helpers on logical components of a project.
 */
package com.talnoro.ghTester.domainmodel.utils;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;

public final class LogicalComponentUtils {

    private LogicalComponentUtils() {
    }

    /** The type of the project's item id, or null when the project has no such item. */
    public static String getLogicalItemType(String id, Project project) {
        EditableResource resource = project.getResource(id);
        return resource == null ? null : resource.getType();
    }
}
