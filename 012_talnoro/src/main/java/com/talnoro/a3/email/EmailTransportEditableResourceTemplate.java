package com.talnoro.a3.email;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;

/**
 * Editor definition for the email transport; create returns a new instance that shares this
 * template's transport template.
 */
public class EmailTransportEditableResourceTemplate extends TransportDefinition {
    private static final long serialVersionUID = 1L;
    /**
     * The type key that identifies this resource kind.
     */
    public final static String TEMPLATE_TYPE = "email_contents_transport";

    /**
     * Creates the email transport definition.
     * @param project   The project to add this transport to
     * @param transportTemplate   The transport template
     */
    public EmailTransportEditableResourceTemplate(Project project, TransportTemplate transportTemplate) {
        super(project, transportTemplate);
    }

    @Override
    public EditableResource create(Project project) {
        return new EmailTransportEditableResourceTemplate(project, getTransportTemplate());
    }

    @Override
    public String getType() {
        return TEMPLATE_TYPE;
    }
    
}
