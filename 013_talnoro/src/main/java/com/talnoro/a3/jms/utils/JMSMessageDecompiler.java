/*
 * Turns a received JMS Message into an A3Message, optionally tagged with a transport ID, reporting
 * failure as GHException.
 */
package com.talnoro.a3.jms.utils;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.utils.throwable.GHException;

import javax.jms.Message;

public interface JMSMessageDecompiler {
	A3Message decompileJMSMessage(Message jmsMessage) throws GHException;
	A3Message decompileJMSMessage(Message jmsMessage, String transportID) throws GHException;	
}
