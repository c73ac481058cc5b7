/*
 * Registers the UDP transport template as an editable project resource of type udp_transport, the
 * string UdpLogicalResourceContribution matches on. create builds a new resource for the given
 * project around a fresh UdpTransportTemplate rather than reusing this instance's template.
 */
package com.talnoro.a3.ipsocket;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;

public class UdpTransportEditableResourceTemplate extends TransportDefinition {

    private static final long serialVersionUID = 1478379992385143034L;
    public static final String TEMPLATE_TYPE = "udp_transport";

    public UdpTransportEditableResourceTemplate(Project project, TransportTemplate template) {
     	super(project, template);
    }

    @Override
    public EditableResource create(Project project) {
     	return new UdpTransportEditableResourceTemplate(project, new UdpTransportTemplate());
    }

    @Override
    public String getType() { return TEMPLATE_TYPE; }

}
