/*
 * Describes the editable resource for the Broker transport. It reports the type key
 * "wmbroker_transport", and create builds a new definition for the given project from this
 * definition's transport template.
 */
package com.talnoro.a3.wmbroker;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;

public class WMBrokerTransportEditableResourceTemplate extends TransportDefinition
{
    private static final long serialVersionUID = -4543934011689642158L;

    public static final String TEMPLATE_TYPE = "wmbroker_transport";

    public WMBrokerTransportEditableResourceTemplate(Project project, TransportTemplate template)
    {
        super(project, template);
    }

    @Override
    public EditableResource create(Project project)
    {
        // The template object is passed to the new definition.
        return new WMBrokerTransportEditableResourceTemplate(project, getTransportTemplate());
    }

    @Override
    public String getType()
    {
        return TEMPLATE_TYPE;
    }
}
