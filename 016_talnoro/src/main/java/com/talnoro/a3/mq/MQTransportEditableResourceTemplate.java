/*
 * Registers an editable MQ transport resource of type "mq_transport" that wraps a project and a
 * transport template, with all other resource behaviour inherited from TransportDefinition.
 */
package com.talnoro.a3.mq;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;

public class MQTransportEditableResourceTemplate extends TransportDefinition {

	private static final long serialVersionUID = 1L;

	public static final String TEMPLATE_TYPE = "mq_transport"; //$NON-NLS-1$

	public MQTransportEditableResourceTemplate(Project project, TransportTemplate template) {
		super(project, template);
	}

	@Override
	public EditableResource create(Project project) {
		// Each call yields a fresh instance bound to the given project but reusing this instance's
		// transport template.
		return new MQTransportEditableResourceTemplate(project, getTransportTemplate());
	}

	@Override
	public String getType() {
		return TEMPLATE_TYPE;
	}
}
