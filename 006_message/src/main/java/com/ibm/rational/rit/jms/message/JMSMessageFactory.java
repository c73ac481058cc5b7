/*
 * Builds JMS messages of each standard body kind (text, bytes, map, stream and object) from a
 * message type id, a body and the Session that creates them. Every method may throw any Exception.
 */
package com.ibm.rational.rit.jms.message;

import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.MapMessage;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

public interface JMSMessageFactory {
	TextMessage createTextMessage(String messageTypeId, String body, Session session) throws Exception;
	BytesMessage createBytesMessage(String messageTypeId, byte[] body, Session session) throws Exception;	
	MapMessage createMapMessage(String messageTypeId, Map <String,Object> body, Session session) throws Exception;
	StreamMessage createStreamMessage(String messageTypeId, Object body, Session session) throws Exception;
	ObjectMessage createObjectMessage(String messageTypeId, Object body, Session session) throws Exception;
}
