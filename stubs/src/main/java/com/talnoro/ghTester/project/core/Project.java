/*
 * Stand-in for the host's test project: a name, its application model and the resources in it
 * by id.
 */
package com.talnoro.ghTester.project.core;

import com.talnoro.ghTester.applicationmodel.ApplicationModel;
import com.talnoro.ghTester.gui.EditableResource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Project {

    private final String m_name;
    private final ApplicationModel m_applicationModel = new ApplicationModel();
    private final Map<String, EditableResource> m_resources = new ConcurrentHashMap<>();

    public Project(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    public ApplicationModel getApplicationModel() {
        return m_applicationModel;
    }

    public void addResource(String id, EditableResource resource) {
        m_resources.put(id, resource);
    }

    public EditableResource getResource(String id) {
        return m_resources.get(id);
    }

    private final com.talnoro.ghTester.environment.model.EnvironmentRegistry m_environments =
            new com.talnoro.ghTester.environment.model.EnvironmentRegistry();

    public com.talnoro.ghTester.environment.model.EnvironmentRegistry getEnvironmentRegistry() {
        return m_environments;
    }
}
