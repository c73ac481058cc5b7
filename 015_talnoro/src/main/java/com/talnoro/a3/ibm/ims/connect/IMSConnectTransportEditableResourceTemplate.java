/*
 * Describes the IMS Connect transport as an editable resource of type "ims_connect_transport",
 * wrapping a TransportTemplate together with an optional project.
 */
package com.talnoro.a3.ibm.ims.connect;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;

public class IMSConnectTransportEditableResourceTemplate extends TransportDefinition {

	/** generated serialUID */
	private static final long	serialVersionUID	= 1L;
	public static final String	TEMPLATE_TYPE = "ims_connect_transport"; //$NON-NLS-1$

	public IMSConnectTransportEditableResourceTemplate(Project project, TransportTemplate template) {
		super(project, template);
	}

	@Override
	public EditableResource create(Project project) {
		// Builds a new definition for the given project that reuses this instance's transport
		// template instead of creating a new one.
		return new IMSConnectTransportEditableResourceTemplate(project, getTransportTemplate());
	}

	@Override
	public String getType() {
		return TEMPLATE_TYPE;
	}
}
