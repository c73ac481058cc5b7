package com.talnoro.a3.jms.messages;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.ObjectMessageFormatter;
import com.talnoro.a3.javaobject.JavaObjectSchemaSource;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.throwable.GHException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Collection;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;

/**
 * Formats messages to and from JMS object messages.
 *
 */
public class JMSObjectMessageFormatter extends JMSMessageFormatter {

	@Override
	public Message compileToJMSMessage(Session session, A3Message message, JMSMessageFormatterContext context) throws GHException {
		// create a new ObjectMessage
		Message compiledMessage = null;
		if (session != null && message != null) {
			try {
				Object a3Body = ObjectMessageFormatter.getObjectFromMessageBody(message.getBody());
				
				// a3Body is actually a hexadecimal byte array. Converts the hexadecimal a3 body to byte array and then to an object
				byte[] byteBody = GeneralUtils.convertHexStringToBytes((String) a3Body);
				a3Body = byteArrayToObject(byteBody);
				
				// only a serializable body is set on the message
				ObjectMessage objmsg = session.createObjectMessage();
				if (a3Body instanceof Serializable) {
					objmsg.setObject((Serializable) a3Body);
				}
				compiledMessage = objmsg;
			} catch (JMSException jmsex) {
				// error while attempting to create an object message
				throw new GHException(GHMessages.JMSObjectMessageFormatter_jmsSessionUnableCreateObjMsgInstanceException, jmsex);
			} catch (ClassNotFoundException ex) {
				throw new GHException(GHMessages.JMSObjectMessageFormatter_notFoundClassException + ex.getMessage());
			} catch (Exception ex) {
				throw new GHException(GHMessages.JMSObjectMessageFormatter_couldNotCreateObjException + ex.getMessage(), ex);
			}
		}
		return compiledMessage;
	}
	
	/**
	 * Deserializes an object from the given byte array.
	 */
	private Object byteArrayToObject(byte[] byteMsg) throws IOException, ClassNotFoundException {
		ByteArrayInputStream bais = new ByteArrayInputStream(byteMsg);
		
		ObjectInputStream ois = getCLOIS(JMSObjectMessageFormatter.class.getClassLoader(), bais);
		
		Object readedObj = ois.readObject();
		
		ois.close();
		
		return readedObj;
	}
	
	/**
	 * Creates an object input stream that resolves classes through the Java object
	 * schema sources first, then through the given class loader.
	 */
	private ObjectInputStream getCLOIS(final ClassLoader parent, final InputStream is) throws IOException, SecurityException {
		return new ObjectInputStream(is) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException	{
				String name = desc.getName();
			
				Collection<SchemaSource> sources = StaticSchemaProvider.getSchemaProvider().getSources();
			
				for(SchemaSource ss: sources){

					if (ss instanceof JavaObjectSchemaSource){
						try {
							return Class.forName(name, false, ((JavaObjectSchemaSource) ss).getClassLoader());
						} catch (ClassNotFoundException exp) {
							// Continue
						}
					}
				}
				
				return Class.forName(name, false, parent);
			}
		};
	}

	@Override
    public String getMessageType() {
		return "javax.jms.ObjectMessage"; //$NON-NLS-1$
	}
}
