/*
 * Editor definition for the TCP transport with type key "tcp_transport"; create returns a fresh
 * definition for the given project, backed by a new TcpTransportTemplate.
 */
package com.talnoro.a3.ipsocket;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;

public class TcpTransportEditableResourceTemplate extends TransportDefinition
{
    private static final long serialVersionUID = -6289545230393099586L;
    public static final String TEMPLATE_TYPE = "tcp_transport";

    public TcpTransportEditableResourceTemplate(Project project, TransportTemplate template)
    {
        super(project, template);
    }

    @Override
    public EditableResource create(Project project)
    {
        return new TcpTransportEditableResourceTemplate(project, new TcpTransportTemplate());
    }

    @Override
    public String getType()
    {
        return TEMPLATE_TYPE;
    }
}
