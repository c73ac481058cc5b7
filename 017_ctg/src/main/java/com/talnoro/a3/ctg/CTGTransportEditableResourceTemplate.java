/*
 * Editable resource definition for the CTG transport, identified by the type "ctg_transport".
 * create builds a new definition for the given project that reuses this definition's transport
 * template.
 */
package com.talnoro.a3.ctg;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;

public class CTGTransportEditableResourceTemplate extends TransportDefinition {

    /** Serial ID */
    private static final long serialVersionUID = 1L;

    /** Transport Unique ID */
    public static final String TEMPLATE_TYPE = "ctg_transport";

	public CTGTransportEditableResourceTemplate(Project project, TransportTemplate template) {
		super(project, template);
	}

	@Override
	public EditableResource create(Project project) {
		return new CTGTransportEditableResourceTemplate(project, getTransportTemplate());
	}

	@Override
	public String getType() {
		return TEMPLATE_TYPE;
	}
}
