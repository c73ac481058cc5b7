/*
 * Stand-in for the host's transport resource of a project: the transport template and the
 * transport settings the resource holds, which saveTransportState writes out.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.config.Config;
import com.talnoro.ghTester.project.core.Project;

public abstract class TransportDefinition implements EditableResource {

    private final Project m_project;
    private final TransportTemplate m_template;
    private final SimpleXMLConfig m_transportState = new SimpleXMLConfig("transport");

    protected TransportDefinition(Project project, TransportTemplate template) {
        m_project = project;
        m_template = template;
    }

    public Project getProject() {
        return m_project;
    }

    public TransportTemplate getTransportTemplate() {
        return m_template;
    }

    /** The settings the resource holds (edited by the transport's config pane). */
    public SimpleXMLConfig getTransportState() {
        return m_transportState;
    }

    /** A new resource of this kind in project. */
    public abstract EditableResource create(Project project);

    /** Writes the resource's transport settings into config. */
    public void saveTransportState(Config config) {
        m_transportState.copyInto(config);
    }
}
