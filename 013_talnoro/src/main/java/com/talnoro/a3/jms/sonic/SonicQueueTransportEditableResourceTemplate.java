/*
 * Editable-resource definition for Sonic queue transports, typed "sonic_queue_transport" and
 * hidden from user creation; create(Project) returns a new instance for that project that shares
 * this one's transport template. SonicPlugin builds the first instance with a null project.
 */
package com.talnoro.a3.jms.sonic;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;

public class SonicQueueTransportEditableResourceTemplate extends TransportDefinition {
	public static final String TEMPLATE_TYPE = "sonic_queue_transport"; //$NON-NLS-1$

	public SonicQueueTransportEditableResourceTemplate(Project project, TransportTemplate template) {
		super(project, template);
	}

	@Override
	public EditableResource create(Project project) {
		return new SonicQueueTransportEditableResourceTemplate(project, getTransportTemplate());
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
