package com.ibm.rational.rit.javaagent.ext.jms.shared;

import com.ibm.rational.rit.javaagent.ext.jms.shared.nls.GHMessages;
import com.ibm.rational.rit.javaagent.linkage.shared.node.Node;
import com.ibm.rational.rit.javaagent.linkage.shared.node.NodeBuilder;
import com.ibm.rational.rit.javaagent.linkage.shared.node.Nodes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.MessageFormatException;
import javax.jms.ObjectMessage;
import javax.jms.Session;

/**
 * Decompiler for ObjectMessages
 */
public class JmsObjectMessageSnapshotShared implements JmsMessageTypeSnapshot{
	private static final Logger LOGGER = Logger.getLogger(JmsObjectMessageSnapshotShared.class.getName());
	protected ObjectMessage m_message;

	/**
	 * @param msg The ObjectMessage from which to extract
	 */
	public JmsObjectMessageSnapshotShared(ObjectMessage msg) {
		m_message = msg;
	}

	/**  {@inheritDoc} */
	public String getMessageType() {
		return "javax.jms.ObjectMessage";
	}
	/**  {@inheritDoc} */
	public String getMessageRootName() {
		return "";
	}

	/**  {@inheritDoc} */
	public void decompileFromJMSMessage(NodeBuilder body)
	throws JMSException 
	{
		try
		{
			Serializable object = m_message.getObject();
			if(object != null)
			{
				body.addLeaf("object", "pojo", object );
			}
		}
		catch(MessageFormatException mfe)
		{
			body.addLeaf("object", mfe.getLocalizedMessage() + ": Class Not Found");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Return a new ObjectMessage that has been populated with the given Node data
	 * @param session the current jms session
	 * @param header the header node that is used to populate the message header properties
	 * @param body the body node that is used to populate the ObjectMessage body
	 * @return the created message
	 */
	public static ObjectMessage createJmsObjectMessage(Session session, Node header, Node body) {
		if(session == null) return null;
      	try {
      		ObjectMessage objectMessage = session.createObjectMessage();
   	  	    JmsMessageSnapshot.populateJmsHeaderFields(objectMessage, header);
   	  	    JmsMessageSnapshot.populateJmsMessageProperties(objectMessage,header);
   	  	    populateJmsObjectMessageBody(objectMessage, body);
   	  	    return objectMessage;
         } catch (javax.jms.JMSException e) {
         	 LOGGER.log(Level.WARNING, GHMessages.getString("JmsObjectMessageSnapshot_CreatingJmsObjectMessageException"), e);
         } catch (ClassNotFoundException e) {
        	 LOGGER.log(Level.WARNING, GHMessages.getString("JmsObjectMessageSnapshot_CreatingJmsObjectMessageClassException"), e);
         } catch (java.io.IOException e) {
        	 LOGGER.log(Level.WARNING, GHMessages.getString("JmsObjectMessageSnapshot_CreatingJmsObjectMessageObjectException"), e);
         }
         return null;
    }

	/**
	 * Populates the body of the given ObjectMessage from the given Node data
	 * @param objectMessage the generated object message
	 * @param body the generated body object
	 * @throws JMSException
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
    protected static void populateJmsObjectMessageBody(ObjectMessage objectMessage, Node body) throws JMSException, IOException, ClassNotFoundException {
      //the body holds the serialized object as a hex string
      Object objectValue = getObjectFromBody(body);
      if(objectValue == null) return;
      byte[]ba = convertHexStringToBytes((String)objectValue);
      objectValue = byteArrayToObject(ba);
      if(objectValue instanceof Serializable){
		objectMessage.setObject((Serializable)objectValue);
  	  }
  }
  
  /**
   * Converts hex String to byte array
   */
  public static byte[] convertHexStringToBytes (String hexValue)
  {
  	if (hexValue.length() % 2 == 0)
  	{
  		try
  		{
  			byte bytesValue[] = new byte[hexValue.length() / 2];
  			for (int i = 0, j = 0, n = hexValue.length(); i < n; ++j)
  			{
  				int intValue =  Integer.parseInt(hexValue.substring(i, i + 2), 16);
  				bytesValue[j] = (byte) intValue;
   				i += 2;
   			}
  			return bytesValue;
  		}
  		catch (NumberFormatException e)
  		{
  			throw new IllegalArgumentException(GHMessages.getString("GeneralUtils_hexStringContainIllegalCharException"));
  		}
  	}
  	else
  	{
  		throw new IllegalArgumentException(GHMessages.getString("GeneralUtils_hexStringLenMustBeException2"));
  	}
  }

  /**
   * Gets the object from the byte array
   * @param bytes
   * @return the Object to which the given bytes have been converted
   * @throws IOException
   * @throws ClassNotFoundException
   */
  private static Object byteArrayToObject(byte[] bytes) throws IOException, ClassNotFoundException
  {
  	Object obj = null;
  	
  	ByteArrayInputStream bais = null;
  	
  	ObjectInputStream ois = null;
  	
  	try
  	{
  		bais = new ByteArrayInputStream(bytes);
  		
  		ois = new ObjectInputStream(bais);
  		
  		obj = ois.readObject();
  	}
  	finally
  	{
  		if (bais != null)
  		{
  			bais.close();
  		}
  		if (ois != null)
  		{
  			ois.close();
  		}
  	}
  	return obj;
  }

  /**
   * Cast and return the serializable Object from the given body node
   *
   * @param body The body node to turn into an object
   * @return The resulting object.
   */
  protected static Serializable getObjectFromBody(Node body) {
	  if(body == null) return null;
	  Node objectNode = Nodes.getFirstChild(body, "object");
      if(objectNode == null){
        LOGGER.log(Level.WARNING, GHMessages.getString("JmsObjectMessageSnapshot_ExtractingObjectNullException"));
        return null;
      }
	  String metaType = objectNode.getMetaType();
	  if(!"pojo".equalsIgnoreCase(metaType)){
		LOGGER.log(Level.WARNING, MessageFormat.format(GHMessages.getString("JmsObjectMessageSnapshot_ExtractingObjectTypeException"), metaType));
        return null;
	  }
	  Object leafValue = objectNode.getLeafValue();
	  if(! (leafValue instanceof Serializable)){
		LOGGER.log(Level.WARNING, MessageFormat.format(GHMessages.getString("JmsObjectMessageSnapshot_ExtractingObjectSerializableException"), metaType));
	    return null;
	  }
	  Serializable serializedObject = (Serializable)leafValue;
 	  return serializedObject;
  }

}
