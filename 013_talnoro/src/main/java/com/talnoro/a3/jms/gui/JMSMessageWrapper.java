/*
 * A mutable holder that groups JMS headers, message properties and a message type ID so they can
 * travel as one object. Each field starts as null, and the getters return exactly the references
 * that were set.
 */
package com.talnoro.a3.jms.gui;

import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.jms.utils.JMSMessageHeaders;

public class JMSMessageWrapper {
	private JMSMessageHeaders m_jmsMessageHeaders = null;
	private MessageProperty[] m_messageProperties = null;
	private String m_messageType = null;

	public void setJmsMessageHeaders(JMSMessageHeaders jmsMessageHeaders) {
		m_jmsMessageHeaders = jmsMessageHeaders;
	}

	public void setMessageProperties(MessageProperty[] messageProperties) {
		m_messageProperties = messageProperties;
	}

	public void setMessageType(String messageType) {
		m_messageType = messageType;
	}

	public JMSMessageHeaders getJmsMessageHeaders() {
		return m_jmsMessageHeaders;
	}

	public MessageProperty[] getMessageProperties() {
		return m_messageProperties;
	}

	public String getMessageType() {
		return m_messageType;
	}
}
