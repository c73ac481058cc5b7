/*
 * Turns a JMS message into an A3Message without parsing it: the body is an empty DefaultMessage
 * and the original javax.jms.Message is kept as a property, which extractMessage reads back. One
 * shared instance is exposed through getInstance, and the preferred formatter argument is ignored.
 */
package com.talnoro.a3.jms.utils;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.utils.throwable.GHException;

import javax.jms.Message;

/**
 * A decompiler that extracts the JMS Message into an A3Message
 */
public final class RawJMSMessageDecompiler implements JMSMessageDecompiler {
	private static final String RAW_MESSAGE_PROPERTY = "rawJmsMessage";
	private static final JMSMessageDecompiler instance = new RawJMSMessageDecompiler();

	private RawJMSMessageDecompiler() {
		
	}
	
	
	@Override
	public A3Message decompileJMSMessage(Message message) throws GHException {
		A3Message ret = new A3Message(new DefaultMessage(), null);
		ret.addProperty(RAW_MESSAGE_PROPERTY, message);
		return ret;
	}

	@Override
	public A3Message decompileJMSMessage(Message message, String preferredFormatter) throws GHException {
		return decompileJMSMessage(message);
	}
	
	public static JMSMessageDecompiler getInstance() {
		return instance;
	}

	/**
	 * Extract the JMS message from the a3msg if stored there.
	 * @param a3Msg
	 * @return the JMS Message if stored inside the a3Message, otherwise null.
	 */
	public static Message extractMessage(A3Message a3Msg) {
		// Reads the same property key that both conversion methods write; the cast assumes nothing
		// else is stored under it.
		return (Message) a3Msg.getProperty(RAW_MESSAGE_PROPERTY);
	}

}
