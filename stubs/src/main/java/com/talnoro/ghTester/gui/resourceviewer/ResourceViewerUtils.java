/*
 * Stand-in for the host's viewer helpers: a new resource of a type, from the project's template
 * of that type.
 */
package com.talnoro.ghTester.gui.resourceviewer;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;

public final class ResourceViewerUtils {

    private ResourceViewerUtils() {
    }

    public interface ResourceBuilder {
        EditableResource build();
    }

    /** A builder of a new resource of the type (null when the project has no template of it). */
    public static ResourceBuilder createResource(Project project, String type, String descriptor) {
        return () -> {
            EditableResource template = project.getTemplate(type);
            return template == null ? null : template.create(project);
        };
    }
}
