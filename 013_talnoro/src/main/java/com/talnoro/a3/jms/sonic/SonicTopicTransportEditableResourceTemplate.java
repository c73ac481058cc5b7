/*
 * Defines the project resource type for Sonic topic transports under the "sonic_topic_transport"
 * type ID. It produces new resources bound to the same transport template, and users cannot create
 * it directly.
 */
package com.talnoro.a3.jms.sonic;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;

public class SonicTopicTransportEditableResourceTemplate extends TransportDefinition {

	public static final String TEMPLATE_TYPE = "sonic_topic_transport"; //$NON-NLS-1$

	public SonicTopicTransportEditableResourceTemplate(Project project,
			TransportTemplate transportTemplate) {
		super(project, transportTemplate);
	}

	@Override
	public EditableResource create(Project project) {
		// Only the project and this resource's transport template reach the new resource.
		return new SonicTopicTransportEditableResourceTemplate(project, getTransportTemplate());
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
