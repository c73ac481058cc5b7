/*
 * Gives every JMSMessageFactory method a default that throws UnsupportedOperationException. A
 * concrete factory then overrides only the body kinds it can build, and callers get that exception
 * for the rest.
 */
package com.ibm.rational.rit.jms.message;

import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.MapMessage;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

public abstract class JMSMessageFactoryAdaptor implements JMSMessageFactory {

	public JMSMessageFactoryAdaptor() {
		super();
	}

	@Override
	public TextMessage createTextMessage(String messageTypeId, String body, Session session) throws Exception {
		// This exception is unchecked, so it falls within the declared throws Exception; each of
		// these defaults ignores the message type id, body and session.
		throw new UnsupportedOperationException();
	}

	@Override
	public BytesMessage createBytesMessage(String messageTypeId, byte[] body, Session session) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public MapMessage createMapMessage(String messageTypeId, Map<String, Object> body, Session session) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public StreamMessage createStreamMessage(String messageTypeId, Object body, Session session) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public ObjectMessage createObjectMessage(String messageTypeId, Object body, Session session) throws Exception {
		throw new UnsupportedOperationException();
	}

}
