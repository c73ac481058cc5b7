/*
 * Describes one JMS message type by its id, display name, javax.jms Message class and factory.
 */
package com.ibm.rational.rit.jms.message;

import javax.jms.Message;

public interface JMSMessageDefinition {
	String getMessageTypeId();
	String getDisplayName();
	Class <? extends Message> getMessageClassOrInterface();
	JMSMessageFactory getFactory();
}
