/*
 * Holds, in final fields, the template type string, the JMS message type and the formatter for one
 * JMS message kind; JMSPlugin builds one per kind. The class object itself is used as the
 * extension point ID.
 */
package com.talnoro.a3.jms;

import com.talnoro.a3.jms.messages.JMSMessageFormatter;
import com.talnoro.a3.jms.messages.JMSMessageType;

public class JMSMessagePlugin {
	
	public static final Class <JMSMessagePlugin> EXTENSION_POINT_ID = JMSMessagePlugin.class;

	private final String m_templateType;
	private final JMSMessageType m_messageType;
	private final JMSMessageFormatter m_formatter;
	
	public JMSMessagePlugin(String templateType, JMSMessageType messageType, JMSMessageFormatter formatter) {
		m_templateType = templateType;
		m_messageType = messageType;
		m_formatter = formatter;
	}

	public String getTemplateType() {
		return m_templateType;
	}
	
	public JMSMessageType getJMSMessageType() {
		return m_messageType;
	}

	public JMSMessageFormatter getJMSMessageFormatter() {
		return m_formatter;
	}
}
