/*
 * Producer pane whose header section is a JMSProducerHeaderFieldsPanel, where the user can edit
 * the destination name.
 */
package com.talnoro.a3.jms.gui;

import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.jms.utils.JMSMessageManager;
import com.talnoro.tags.TagSupport;

/**
 * Lets the user specify information for producing JMS messages onto a queue or topic.
 */
public class JMSProducerPane extends AbstractJMSProducerPane {

	public JMSProducerPane(TagSupport tagSupport, String destinationType, String templateType, boolean requiresDestinationType, MessageProperty[] propertiesFromTransport) {
		super(tagSupport, destinationType, templateType, requiresDestinationType, propertiesFromTransport);
		buildPanel();
	}
	
	
	@Override
	protected JMSHeaderFieldsPanel createJMSHeaderFieldsPanel() {
		// The header panel gets the shared message manager and this pane's template, destination
		// type and type requirement, so both panes agree on these settings.
		JMSProducerHeaderFieldsPanel result = new JMSProducerHeaderFieldsPanel(JMSMessageManager.getMessageManager(), getTemplateType(), getTagSupport(), getDestinationType(), isRequiresDestinationType());
		// Without this registration, a type chosen in the header panel would not reach this pane.
		result.addMessageTypeListener(this);
		return result;
	}
	
	
}
