/*
 * Editable-resource definition for Sonic destination transports, typed
 * "sonic_destination_transport" and not creatable by users; create(Project) builds a copy bound to
 * that project that reuses this instance's transport template.
 */
package com.talnoro.a3.jms.sonic;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;

public class SonicDestinationTransportEditableResourceTemplate extends TransportDefinition {
	/**
	 * SonicPlugin keys the application model, domain mapping, probe, network model and
	 * property-source registrations on this value.
	 */
	public static final String TEMPLATE_TYPE = "sonic_destination_transport"; //$NON-NLS-1$

	public SonicDestinationTransportEditableResourceTemplate(Project project, TransportTemplate template) {
		super(project, template);
	}

	@Override
	public EditableResource create(Project project) {
		return new SonicDestinationTransportEditableResourceTemplate(project, getTransportTemplate());
	}
	
	@Override
	public String getType() {
		return TEMPLATE_TYPE;
	}
	
	@Override
	public boolean isUserCreatable() {
		return false;
	} 

}
