package com.talnoro.a3.jms.gui;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.jms.utils.JMSMessageManager;
import com.talnoro.tags.TagSupport;

/**
 * JMSResponsePane presents similar GUI to JMSProducerPane, but the destination
 * is shown as the ReplyTo of the received message rather than being configurable.
 */
public class JMSResponsePane extends AbstractJMSProducerPane {

	private Message m_receivedHeader;

	public JMSResponsePane(TagSupport tagSupport, String destinationType,
			String templateType, boolean requiresDestinationType,
			MessageProperty[] propertiesFromTransport, Message receivedHeader) {
		super(tagSupport, destinationType, templateType, requiresDestinationType, propertiesFromTransport);
		// Set before buildPanel so createJMSHeaderFieldsPanel can pass the received header on.
		this.m_receivedHeader = receivedHeader;
		buildPanel();
	}

	@Override
	protected JMSHeaderFieldsPanel createJMSHeaderFieldsPanel() {
		JMSResponseHeaderFieldsPanel result = new JMSResponseHeaderFieldsPanel(JMSMessageManager.getMessageManager(), getTemplateType(), getTagSupport(), getDestinationType(), isRequiresDestinationType(), m_receivedHeader);
		// Registers this pane for message type changes in the header panel.
		result.addMessageTypeListener(this);
		return result;
	}
	
}
