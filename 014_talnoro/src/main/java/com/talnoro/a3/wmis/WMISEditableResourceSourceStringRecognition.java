/*
 * Implements the source-string recognition interface with fixed answers: no connection string is
 * recognised and no editable resource is created.
 */
package com.talnoro.a3.wmis;

import com.talnoro.ghTester.editableresources.model.EditableResourceSourceStringRecognition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;

public class WMISEditableResourceSourceStringRecognition implements EditableResourceSourceStringRecognition {

    @Override
    public boolean recogniseSource(String connectionString) {
        // Holds for any input, null included, since the argument is never read.
        return false;
    }

    @Override
    public EditableResource createConfiguredResource(Project project, String sourceString) {
        return null;
    }

}
