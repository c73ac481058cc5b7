/*
 * Stand-in for the host's environment as a project resource.
 */
package com.talnoro.ghTester.environment.editableresource;

import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;

public class EnvironmentEditableResource extends AbstractEditableResource {

    private final Environment m_environment;

    public EnvironmentEditableResource(Project project, Environment environment) {
        super(project);
        m_environment = environment;
    }

    public Environment getEnvironment() {
        return m_environment;
    }

    @Override
    public String getType() {
        return "environment";
    }

    @Override
    public EditableResource create(Project project) {
        return new EnvironmentEditableResource(project, new Environment());
    }
}
