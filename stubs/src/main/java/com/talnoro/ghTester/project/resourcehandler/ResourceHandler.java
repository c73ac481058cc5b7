/*
 * Stand-in for the host's resource handler: told when a project's resources change.
 */
package com.talnoro.ghTester.project.resourcehandler;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.schema.SchemaProvider;

public interface ResourceHandler {

    void resourceAdded(EditableResource resource, SchemaProvider schemaProvider, Project project);

    void resourceChanged(EditableResource resource, SchemaProvider schemaProvider, Project project);

    void resourceRemoved(String id, String resourceType, SchemaProvider schemaProvider, Project project);

    void environmentChanged(EditableResource resource, SchemaProvider schemaProvider, Project project);
}
