/*
 * Contract for a JMS sender that can create a temporary destination through a type resolver and
 * send an A3Message with an explicit selector, properties, delivery mode, priority, time-to-live,
 * property type, correlation ID and target destination, then report a JMS message ID.
 */
package com.talnoro.a3.jms.utils;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.jms.IDestinationTypeResolver;
import com.talnoro.utils.throwable.GHException;

import javax.jms.Destination;
import javax.jms.JMSException;

public interface IjmsDestinationSender {

	public Destination createTemporaryDestination(IDestinationTypeResolver typeResolver)
		throws JMSException;

	/** deliver the message */
	public void send( A3Message message,
						String selector,
						MessageProperty[] props,
						int deliveryMode,
						int jmsPriority,
						long timeToLive,
						String propertyType,
						String correlationID,
						Destination destination ) throws GHException, JMSException;

	public String getJMSMessageID();

	public void close() throws JMSException;

}
