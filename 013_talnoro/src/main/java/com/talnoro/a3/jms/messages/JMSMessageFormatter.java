package com.talnoro.a3.jms.messages;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.utils.throwable.GHException;
import com.ibm.rational.rit.javaagent.ext.jms.shared.JmsMessageSnapshot;
import com.ibm.rational.rit.javaagent.ext.jms.shared.JmsMessageTypeSnapshot;
import com.ibm.rational.rit.javaagent.linkage.shared.node.NodeBuilder;
import com.ibm.rational.rit.javamethod.messagenode.MessageNodeBuilderAdapter;

import javax.jms.Message;
import javax.jms.Session;

/**
 * Used to format A3 messages into JMS messages and vice versa.
 */
public abstract class JMSMessageFormatter {
	public abstract String getMessageType();

    public String getMessageRootName(Message msg) {
    	JmsMessageTypeSnapshot snapshot = JmsMessageSnapshot.getSnapshotForJmsMessageType(msg);
    	return snapshot.getMessageRootName();
    }
	
	/**
	 * Compiles the JMS message. This method must be implemented by an extending
	 * class if it is to be used.
	 * 
	 * @param session
	 *            the JMS session object.
	 * @param message
	 *            the message to compile.
	 * @param context
	 *            the formatter context.
	 * @return the compiled message.
	 * @throws GHException
	 *             is something goes wrong.
	 */
	public abstract Message compileToJMSMessage(Session session, A3Message message, JMSMessageFormatterContext context) throws GHException;

	/**
	 * Decompiles the JMS message.
	 * 
	 * @param jmsMessage
	 *            the JMS message needing decompiling.
	 * @param context
	 *            the formatter context.
	 * @return the decompilation result.
	 * @throws Exception
	 *             is something goes wrong.
	 */
	public JMSMessageFormatterDecompilationResult decompileFromJMSMessage(Message jmsMessage, JMSMessageFormatterContext context) throws Exception {

		A3Message decompiledMessage = new A3Message(new DefaultMessage(), new DefaultMessage());
		NodeBuilder headerNB = new MessageNodeBuilderAdapter(decompiledMessage.getHeader());
		NodeBuilder bodyNB =  new MessageNodeBuilderAdapter(decompiledMessage.getBody());
		JmsMessageTypeSnapshot snapshot = JmsMessageSnapshot.getSnapshotForJmsMessageType(jmsMessage);
		JmsMessageSnapshot.decompileJmsMessage(jmsMessage, headerNB, bodyNB, snapshot, JmsMessageSnapshot.IdentityResolver.INSTANCE);
		return new JMSMessageFormatterDecompilationResult(decompiledMessage);
	}
}
