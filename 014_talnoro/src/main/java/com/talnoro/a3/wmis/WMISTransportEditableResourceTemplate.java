/*
 * Transport definition registered under the "wmis_transport" type, which WMISPassThroughFactory
 * names as its supported template.
 */
package com.talnoro.a3.wmis;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;

public class WMISTransportEditableResourceTemplate extends TransportDefinition {
	private static final long serialVersionUID = -4543934011689642158L;
	public static final String TEMPLATE_TYPE = "wmis_transport"; //$NON-NLS-1$

    public WMISTransportEditableResourceTemplate(Project project, TransportTemplate transportTemplate) {
        super(project, transportTemplate);
    }

    @Override
    public EditableResource create(Project project) {
        // Makes a new definition for the given project that shares this one's transport template.
        return new WMISTransportEditableResourceTemplate(project, getTransportTemplate());
    }

    @Override
    public String getType() {
        return TEMPLATE_TYPE;
    }
}
