/*
 * Finds which JMS message subinterface a concrete message class declares, and casts messages to an
 * expected type. If the cast cannot be done, it throws a GHException with a localized text.
 * castToExceptedMessageType uses getMessageType only to choose which of two error texts to report.
 */
package com.talnoro.a3.jms.messages;

import com.talnoro.jms.nls.GHMessages;
import com.talnoro.utils.GHException;

import java.text.MessageFormat;

import javax.jms.Message;

/**
 * Utility for the custom formatters
 */
public class JMSMessageFormatters {
	
	private JMSMessageFormatters() {}
	
	/**
	 * Returns the JMS message type directly implemented by the specified message.
	 * 
	 * @param message The message to check, may be <code>null</code>.
	 * @return A message type implemented, <code>null</code> if none exist or the 
	 * specified message is <code>null</code>.
	 */
	public static Class<?> getMessageType(final Message message) {
		if(message==null) return null;
		
		// Only interfaces declared directly on the message's concrete class are inspected, not
		// those inherited through superclasses, so a subclass of a TextMessage implementation
		// yields null.
		Class<?>[] interfaces = message.getClass().getInterfaces();
		for(Class<?> type : interfaces) {
			// The first subinterface of Message in declaration order wins, and plain Message
			// itself is skipped.
			if (type.isInterface() && !Message.class.equals(type) && Message.class.isAssignableFrom(type)) {
				return type;
			}
		}
		
		return null;
	}
	
	/**
	 * Converts a provided message to its actual underlying type.
	 * 
	 * @param expected The expected message type.
	 * @param message The message in question.
	 * @return The appropriate message casted to its native underlying type.
	 * @throws GHException If the message is not implemented by the specified underlying type.
	 */
	public static <T> T castToExceptedMessageType(Class<T> expected, Message message) throws GHException {
		// A null message skips the cast, and since getMessageType returns null for it, it ends in
		// the second error text, which names only the expected type.
		if(message!=null && expected.isInstance(message)) {
			return expected.cast(message);
		}
		
		Class<?> type = getMessageType(message);
		if(type!=null) {
			// When a type was detected, the error names both the expected type and the detected
			// one.
			throw new GHException(MessageFormat.format(GHMessages.JMSMessageFormatters_notCorrectMsgTypeException1, expected.getSimpleName(), type.getSimpleName()));
		} 
		
		throw new GHException(MessageFormat.format(GHMessages.JMSMessageFormatters_notCorrectMsgTypeException2, expected.getSimpleName()));
	}
}
