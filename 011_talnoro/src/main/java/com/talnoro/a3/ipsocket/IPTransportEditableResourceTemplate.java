/*
 * Defines the "tcpip_transport" editable resource type. create builds a new instance around a
 * fresh IPTransportTemplate, and users may create one only after IPTransportResourceHandler has
 * recorded an added resource.
 */
package com.talnoro.a3.ipsocket;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;

public class IPTransportEditableResourceTemplate extends TransportDefinition {

	private static final long serialVersionUID = 2569412132953829915L;

	public static final String TEMPLATE_TYPE = "tcpip_transport";
	
    public IPTransportEditableResourceTemplate(Project project, TransportTemplate template) {
        super(project, template);
    }
    
    @Override
    public EditableResource create(Project project) {
        return new IPTransportEditableResourceTemplate(project, new IPTransportTemplate());
    }

    @Override
    public String getType()
    {
        return TEMPLATE_TYPE;
    }

    /**
     * This becomes true once any resource has been added and then stays true.
     */
    @Override
    public boolean isUserCreatable() {
    	return IPTransportResourceHandler.canCreateIPTransportResources();
    }
}
