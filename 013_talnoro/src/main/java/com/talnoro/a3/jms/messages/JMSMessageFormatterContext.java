/*
 * Gives formatters the transport ID and JMS resource factory they work with.
 */
package com.talnoro.a3.jms.messages;

import com.talnoro.a3.jms.utils.JMSResourceFactory;

public interface JMSMessageFormatterContext {
	public String getTransportID();
	public JMSResourceFactory getJMSResourceFactory();
}
