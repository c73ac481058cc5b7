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

    // Members added for 014's integration server: the project's schema provider, the
    // transport manager of an environment, whether it is open, the templates of resource types,
    // the resource property cache.
    private final com.talnoro.schema.ProjectSchemaProvider m_schemaProvider = new com.talnoro.schema.ProjectSchemaProvider();
    private final TransportManager m_transportManager = new TransportManager();
    private final Map<String, EditableResource> m_templates = new ConcurrentHashMap<>();
    private boolean m_open = true;

    public com.talnoro.schema.ProjectSchemaProvider getSchemaProvider() {
        return m_schemaProvider;
    }

    public TransportManager getTransportManager(String environmentID) {
        return m_transportManager;
    }

    /** The transport manager of the current environment. */
    public TransportManager getTransportManager() {
        return m_transportManager;
    }

    public boolean isOpen() {
        return m_open;
    }

    public void setOpen(boolean open) {
        m_open = open;
    }

    /** Registers the template that makes new resources of its type. */
    public void addTemplate(EditableResource template) {
        m_templates.put(template.getType(), template);
    }

    public EditableResource getTemplate(String type) {
        return m_templates.get(type);
    }

    public EditableResourcePropertyCache getEditableResourcePropertyCache() {
        return new EditableResourcePropertyCache(this);
    }
}
