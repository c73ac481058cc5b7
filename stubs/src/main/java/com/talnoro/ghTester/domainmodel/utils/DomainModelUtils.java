/*
 * Stand-in for the host's domain model helpers.
 */
package com.talnoro.ghTester.domainmodel.utils;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;

public final class DomainModelUtils {

    private DomainModelUtils() {
    }

    /** The physical resource that the logical resource id is bound to in the project, or null. */
    public static EditableResource getPhysicalResource(String logicalId, Project project) {
        return project.getResource(logicalId);
    }

    /** The transport made for the physical resource the logical one is bound to in the environment, or null. */
    public static Object getInstanceForLogical(com.talnoro.ghTester.project.core.TransportManager manager, String logicalId,
            com.talnoro.ghTester.environment.model.Environment environment, com.talnoro.ghTester.applicationmodel.IApplicationModel model) {
        String physicalId = environment == null ? null : environment.getBinding(logicalId);
        return manager.getTransport(physicalId);
    }
}
