/*
 * Binds a transport template to a project as an editable resource. create makes a new one for
 * another project with the same template, and getType always returns the fixed type key.
 */
package com.talnoro.a3.jms.destination.v110;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;

/**
 * Editor definition for a JMS Destination transport, registered under TEMPLATE_TYPE.
 */
public class JMSDestinationTransportEditableResourceTemplate extends TransportDefinition {

    /**
     * Every instance reports this one constant, whatever its project or template.
     */
    public static final String TEMPLATE_TYPE = "jms_destination_transport";

    public JMSDestinationTransportEditableResourceTemplate(final Project project, final TransportTemplate template) {
        super(project, template);
    }

    public EditableResource create(final Project project) {
        // Only the project changes in the copy; the template is passed across from this instance.
        return new JMSDestinationTransportEditableResourceTemplate(project, getTransportTemplate());
    }

    @Override
    public String getType() {
        return TEMPLATE_TYPE;
    }
}
