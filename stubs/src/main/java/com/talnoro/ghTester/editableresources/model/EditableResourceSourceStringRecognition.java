/*
 * Stand-in for the host's recogniser of a connection string pasted into a project: a plug-in that
 * recognises it makes the resource it describes.
 */
package com.talnoro.ghTester.editableresources.model;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;

public interface EditableResourceSourceStringRecognition {

    boolean recogniseSource(String connectionString);

    EditableResource createConfiguredResource(Project project, String sourceString);
}
