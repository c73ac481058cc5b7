package com.ibm.rational.rit.javaagent.ext.jms.shared;

import com.ibm.rational.rit.javaagent.ext.jms.shared.nls.GHMessages;
import com.ibm.rational.rit.javaagent.linkage.shared.node.Node;
import com.ibm.rational.rit.javaagent.linkage.shared.node.NodeBuilder;
import com.ibm.rational.rit.javaagent.linkage.shared.node.Nodes;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;

/**
 * A set of helper methods for decompiling JMS messages into Node trees and for
 * creating JMS messages from Node trees.
 *
 * <p>
 * The methods in this class handle the JMS header and each specific message.
 */
public class JmsMessageSnapshot {
    private static final Logger LOGGER = Logger.getLogger(JmsMessageSnapshot.class.getName());
    /**
     * IdentityResolver is a simple implementation of the JNDINameResolver that returns the same value
     * it was passed. For example, when the resolve method is called with the value "TEST.DEST.1", it
     * will return the String "TEST.DEST.1".
     */
    public static final class IdentityResolver implements JNDINameResolver {
        public static final JNDINameResolver INSTANCE = new IdentityResolver();

        public String resolve(String destinationName) {
            return destinationName;
        }
    }

    /** An interface for mapping names of JNDI objects to their actual JNDI names. */
    public interface JNDINameResolver {
        /**
         * Return the JNDI name of the passed-in JNDI object name.
         *
         * @param destinationName the object name to resolve
         * @return the resolved JNDI name
         */
        String resolve(String destinationName);
    }

    /**
     * Determines if a given Destination object is a temporary Destination object (TemporaryQueue or TemporaryTopic).
     */
    public interface TempDestinationIdentifier {
        boolean isTemporaryDestination(Destination destination);
    }

    /** A simple implementation of TempDestinationIdentifier. */
    public static final class TempDestinationIdentifierImpl implements TempDestinationIdentifier {
        /** {@inheritDoc} */
        public boolean isTemporaryDestination(Destination destination) {
            if (!(destination instanceof TemporaryQueue) && !(destination instanceof TemporaryTopic)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Decompile a JMS message to a create an Object tree.
     *
     * @param m The message to decompile
     * @param header the target Node for the JMS header values
     * @param body  the target Node for the JMS body data
     * @param formatter  the formatter for the JMS message.
     * @param resolver   A name resolver, which maps JNDI object names to their names in JNDI
     * @throws Exception
     */
    public static void decompileJmsMessage(Message m, NodeBuilder header, NodeBuilder body,
                     JmsMessageTypeSnapshot formatter, JNDINameResolver resolver) throws Exception {
        decompileJmsMessage(m, header, body, formatter, resolver, null);
    }

    /**
     * Decompile a JMS message to a create an Object tree.
     *
     * @param m The message to decompile
     * @param header the target Node for the JMS header values
     * @param body  the target Node for the JMS body data
     * @param formatter  the formatter for the JMS message.
     * @param resolver   A name resolver, which maps JNDI object names to their names in JNDI
     * @throws Exception
     * @param tempDestIdentifier identifies temporary reply-to destinations, or null for the default
     */
    public static void decompileJmsMessage(Message m, NodeBuilder header, NodeBuilder body,
                     JmsMessageTypeSnapshot formatter, JNDINameResolver resolver,
                     TempDestinationIdentifier tempDestIdentifier) throws Exception {

        X_setJMSHeader(header, m, formatter, resolver, tempDestIdentifier);
        X_setJMSBody(body, m, formatter);
    }

    /**
     * Set the JMS Header nodes based on the information contained in the message. Use the
     * supplied JNDINameResolver to resolve any JNDI object names. The destination name
     * will be set to the empty string "" if there is no JNDI name given.
     *
     * @param header
     * @param jmsMessage
     * @param resolver
     * @param tempDestIdentifier identifies temporary reply-to destinations, or null for the default
     */
    private static void X_setJMSHeader(NodeBuilder header, Message jmsMessage,
                                       JmsMessageTypeSnapshot formatter,
                                       JNDINameResolver resolver,
                                       TempDestinationIdentifier tempDestIdentifier) {
        if (tempDestIdentifier == null) {
            tempDestIdentifier = new TempDestinationIdentifierImpl();
        }
        NodeBuilder headerFields = header.addContainer("jmsHeaderFields", "Message");
        NodeBuilder messageProps = header.addContainer("messageProperties", "Message");
        try {
            headerFields.addLeaf("JMSMessageID", jmsMessage.getJMSMessageID());

            Destination jmsDestination = jmsMessage.getJMSDestination();
            // Determine the JMS destination type, Queue or Topic
            if (jmsDestination != null) {
                String destTypeString = "";
                if (TypeResolver.isQueue(jmsDestination)) {
                    destTypeString = "Queue";
                } else if (TypeResolver.isTopic(jmsDestination)) {
                    destTypeString = "Topic";
                }
                headerFields.addLeaf("JMSDestinationType", destTypeString);
            }
            headerFields.addLeaf("JMSDestination", getDestinationName(jmsDestination, resolver));

            // Determine if the temporary flag is set
            if (jmsMessage.getJMSReplyTo() != null) {
                Destination d = jmsMessage.getJMSReplyTo();
                if (tempDestIdentifier.isTemporaryDestination(d)) {
                    headerFields.addLeaf("JMSUseTemporary", "true");
                }
            }

            headerFields.addLeaf("JMSReply-To", getDestinationName(jmsMessage.getJMSReplyTo(), resolver));
            headerFields.addLeaf("JMSCorrelationID", X_getStringValue(jmsMessage.getJMSCorrelationID()));
            headerFields.addLeaf("JMSDeliveryMode", jmsMessage.getJMSDeliveryMode());
            headerFields.addLeaf("JMSType", X_getStringValue(jmsMessage.getJMSType()));
            headerFields.addLeaf("JMSPriority", jmsMessage.getJMSPriority());
            headerFields.addLeaf("JMSRedelivered", jmsMessage.getJMSRedelivered());
            headerFields.addLeaf("JMSExpiration", "Date-Time", new Date(jmsMessage.getJMSExpiration()));
            headerFields.addLeaf("JMSTimestamp", "Date-Time", new Date(jmsMessage.getJMSTimestamp()));
        } catch (JMSException x) {
            // Don't fail decompile because of a failure getting one header value
        }

        header.addLeaf("MessageType", formatter.getMessageType());

        // Decompile the property set
        Enumeration propertyNames;
        try {
            propertyNames = jmsMessage.getPropertyNames();
        } catch (JMSException x) {
            return;
        }

        if (propertyNames != null) {
            while (propertyNames.hasMoreElements()) {
                String propertyName = (String) propertyNames.nextElement();
                Object property = null;
                try {
                    property = jmsMessage.getObjectProperty(propertyName);
                } catch (JMSException x) {
                    continue;
                }
                messageProps.addLeaf(propertyName, property);
            }
        }
    }

    /**
     * Set the JMS Body Node based on the supplied JmsMessageTypeSnapshot formatter.
     *
     * @param body
     * @param jmsMessage
     * @throws Exception 
     */
    private static void X_setJMSBody(NodeBuilder body, Message jmsMessage, JmsMessageTypeSnapshot formatter) throws Exception {
        formatter.decompileFromJMSMessage(body);
    }

    /**
     * Returns the JNDI name which is bound to the passed Destination.
     *
     * @param destination
     * @param resolver    the JNDINameResolver
     * @return the JNDI name for the Destination, or "" if not found
     */
    public static String getDestinationName(Destination destination, JNDINameResolver resolver) throws JMSException {
        String destinationName = null;

        if (destination != null) {
            if (TypeResolver.isQueue(destination)) {
                destinationName = ((Queue) destination).getQueueName();
            } else if (TypeResolver.isTopic(destination)) {
                destinationName = ((Topic) destination).getTopicName();
            }
        }

        if (destinationName != null) {
            destinationName = resolver.resolve(destinationName);
            if (destinationName != null) {
                return destinationName;
            }
        }
        return "";
    }

    /**
     * Localized helper method for returning the empty string if no value found.
     *
     * @param string String to test
     * @return the empty string is the passed in value is <code>null</code>,
     *         otherwise the passed in string is returned
     */
    private static Object X_getStringValue(String string) {
        if (string != null)
            return string;
        return "";
    }


    /**
     * Checks the destination type - javax.jms.{Queue | Topic}
     */
    private static class TypeResolver {
        protected static final Class<?>[] PARAMETER_TYPES_NONE = new Class[0];

        /**
         * Returns <code>true</code> if the passed Destination is a Queue.
         *
         * @param d the Destination to test
         * @return <code>true</code> iff the passed Destination is a Queue.
         */
        public static boolean isQueue(Destination d) {
            boolean isQueue = d instanceof Queue;
            if (isQueue) {
                try {
                    return X_invokeCheckMethod("isQueue", d);
                } catch (Throwable t) {
                    return isQueue;
                }
            }
            return isQueue;
        }

        /**
         * Returns <code>true</code> if the passed Destination is a Topic.
         *
         * @param d the <code>Destination</code> to test
         * @return <code>true</code> if the passed Destination is a Topic, <code>false</code> otherwise
         */
        public static boolean isTopic(Destination d) {
            boolean isTopic = d instanceof Topic;
            if (isTopic) {
                try {
                    return X_invokeCheckMethod("isTopic", d);
                } catch (Throwable t) {
                    return isTopic;
                }
            }
            return isTopic;
        }

        private static boolean X_invokeCheckMethod(String methodName, Destination d)
                throws NoSuchMethodException, IllegalArgumentException,
                IllegalAccessException, InvocationTargetException {
            // Calls the destination's own no-argument check method (isQueue() or isTopic()) reflectively.
            Method topicMethod = d.getClass().getMethod(methodName, TypeResolver.PARAMETER_TYPES_NONE);
            return (Boolean) topicMethod.invoke(d);
        }
    }

    /**
     * Factory method to get a Jms Message Decompiler for
     * a JMS message type.
     * @param message
     * @return a TypeSnapshot for decompiling the Message body of a jms message, or null
     */
    public static JmsMessageTypeSnapshot getSnapshotForJmsMessageType(Message message){
        if (message instanceof TextMessage)
        {
            return new JmsTextMessageSnapshot((TextMessage)message);
        } else if (message instanceof ObjectMessage) {
            return new JmsObjectMessageSnapshotShared((ObjectMessage)message);
        } else if (message instanceof BytesMessage) {
            return new JmsBytesMessageSnapshot((BytesMessage)message);
        } else if (message instanceof StreamMessage) {
            return new JmsStreamMessageSnapshot((StreamMessage)message);
        } else if (message instanceof MapMessage) {
            return new JmsMapMessageSnapshot((MapMessage)message);
        } else {
            System.out.println("Unable to find a message formatter");
        }
    	return null;
    }
    /**
     * Creates a Jms javax.jms.Message using the header and body Nodes.
     *
     * @param session the JmsSessionMessage
     * @param header contains information about the jms message headers
     * @param body contains information about the jms message body
     * @return a new javax.jms.Message, or null if the message type is unknown
     */
	public static Message createJmsMessage(Session session, Node header, Node body) {
        Message message = null;
        String mesageTypeValue = getMessageTypeValue(header);
        if(mesageTypeValue == null) {
          return null;
        }
        if(mesageTypeValue.equalsIgnoreCase("javax.jms.TextMessage")) {
          message = JmsTextMessageSnapshot.createJmsTextMessage(session, header, body);
        } else if(mesageTypeValue.equalsIgnoreCase("javax.jms.MapMessage")) {
          message = JmsMapMessageSnapshot.createJmsMapMessage(session, header, body);
        } else if(mesageTypeValue.equalsIgnoreCase("javax.jms.BytesMessage")) {
          message = JmsBytesMessageSnapshot.createJmsBytesMessage(session, header, body);
        } else if(mesageTypeValue.equalsIgnoreCase("javax.jms.StreamMessage")) {
          message = JmsStreamMessageSnapshot.createJmsStreamMessage(session, header, body);
        } else if(mesageTypeValue.equalsIgnoreCase("javax.jms.ObjectMessage")) {
          message = JmsObjectMessageSnapshotShared.createJmsObjectMessage(session, header, body);
        }
        return message;
    }

    /**
     * Get the MessageType from the header.
     *
     * @param header jms header information for the message
     * @return message type
     */
    public static String getMessageTypeValue(Node header){
    	if(header == null) return null;
  	    Node messageTypeNode = Nodes.getFirstChild(header, "MessageType");
  	    if(messageTypeNode != null){
  		    Object messageTypeNodeValue = messageTypeNode.getLeafValue();
  		    if(messageTypeNodeValue != null && messageTypeNodeValue instanceof String){
  			    return (String)messageTypeNodeValue;
  		    }
  	    }
  	    return null;
    }

    /**
     * Sets the header fields for the jms messages using information from the header Node.
     * ReplyTo and Destination headers are not set.
     *
     * @param message the jms message
     * @param header node with headers information
     */
    public static void populateJmsHeaderFields(Message message, Node header){
        if (message == null || header == null){
        	return;
        }
        Node jmsHeaderFieldsNode = Nodes.getFirstChild(header, "jmsHeaderFields");
        if(jmsHeaderFieldsNode == null){
        	LOGGER.log(Level.WARNING, GHMessages.getString("JmsMessageSnapshot_PopulatingJmsMessageHeaderFieldsException"));
      	  	return;
        }
        //Populate the JMS Header fields
        String name, metaType;
        Object leafValue;
        for (Node n : jmsHeaderFieldsNode.getChildren()){
    	    name = n.getName();
    	    metaType = n.getMetaType();
    	    leafValue = n.getLeafValue();
    	    if(name.equalsIgnoreCase("JMSMessageID")){
        		if (metaType.equalsIgnoreCase("String") && !"".equals(leafValue)){
        	  		try {
        	  			message.setJMSMessageID((String)leafValue);
        	  	   	}catch(JMSException e){
                		LOGGER.log(Level.WARNING, MessageFormat.format(GHMessages.getString("JmsMessageSnapshot_PopulatingJmsMessageHeaderFieldException"),name, metaType, leafValue));
        	  	   	}
        	  }
          }
          if(name.equalsIgnoreCase("JMSDestination")){
            metaType.equalsIgnoreCase("String");
          }
          if(name.equalsIgnoreCase("JMSReply-To")){
            metaType.equalsIgnoreCase("String");
          }

          if(name.equalsIgnoreCase("JMSCorrelationID")){
            if(metaType.equalsIgnoreCase("String")){
        	    try {
        	 	    message.setJMSCorrelationID((String)leafValue);
        	    } catch (JMSException e) {
        	 	    LOGGER.log(Level.WARNING, MessageFormat.format(GHMessages.getString("JmsMessageSnapshot_PopulatingJmsMessageHeaderFieldException"),name, metaType, leafValue));
        	    }
            }
          }
          if(name.equalsIgnoreCase("JMSDeliveryMode")){
            if(metaType.equalsIgnoreCase("Integer")){
        	    try {
        	 	    message.setJMSDeliveryMode((Integer)leafValue);
        	    } catch (JMSException e) {
             	    LOGGER.log(Level.WARNING, MessageFormat.format(GHMessages.getString("JmsMessageSnapshot_PopulatingJmsMessageHeaderFieldException"),name, metaType, leafValue));
        	    }
            }
          }
          if(name.equalsIgnoreCase("JMSType")){
            if(metaType.equalsIgnoreCase("String")){
        	    try {
     	 			message.setJMSType((String)leafValue);
     	    	} catch (JMSException e) {
     	 		    LOGGER.log(Level.WARNING, MessageFormat.format(GHMessages.getString("JmsMessageSnapshot_PopulatingJmsMessageHeaderFieldException"),name, metaType, leafValue));
     	    	}
            }
         }
         if(name.equalsIgnoreCase("JMSPriority")){
          	  try{
          		  	message.setJMSPriority(Integer.parseInt((String)leafValue)) ;
          	  } catch (JMSException e) {
         		  LOGGER.log(Level.WARNING, MessageFormat.format(GHMessages.getString("JmsMessageSnapshot_PopulatingJmsMessageHeaderFieldException"),name, metaType, leafValue));
     	      }
         }
         if(name.equalsIgnoreCase("JMSRedelivered")){
          	  try{
          		  	message.setJMSRedelivered(Boolean.valueOf((String)leafValue));
          	  } catch (JMSException e) {
         		  LOGGER.log(Level.WARNING, MessageFormat.format(GHMessages.getString("JmsMessageSnapshot_PopulatingJmsMessageHeaderFieldException"),name, metaType, leafValue));
     	      }
         }
        //The JMSExpiration and JMSTimestamp are not set here.
       }
    }

    /**
     * Sets the properties fields for the Jms messages using information from the header Node
     *
     * @param message the jms message
     * @param header node with headers information
     */
    public static void populateJmsMessageProperties(Message message, Node header){
      if(message == null || header == null){
        return;
      }
      Node messagePropertiesNode = Nodes.getFirstChild(header, "messageProperties");
      if(messagePropertiesNode == null){
    	LOGGER.log(Level.WARNING, GHMessages.getString("JmsMessageSnapshot_PopulatingJmsMessagePropertiesException"));
    	return;
      }
      //Populate the JMS Message properties
      String name, metaType;
      Object leafValue;
      for (Node n : messagePropertiesNode.getChildren()){
    	name = n.getName();
    	metaType = n.getMetaType();
    	leafValue = n.getLeafValue();
        if(name == null || metaType == null){
          LOGGER.log(Level.WARNING, MessageFormat.format(GHMessages.getString("JmsMessageSnapshot_PopulatingJmsMessagePropertyNullException"),name, metaType, leafValue));
          continue;
        }
        try{
          if("String".equalsIgnoreCase(metaType) && (leafValue instanceof String)){
            message.setStringProperty(name, (String)leafValue);
          } else if("Byte".equalsIgnoreCase(metaType) && (leafValue instanceof Byte)){
            message.setByteProperty(name, (Byte)leafValue);
          } else if("Short".equalsIgnoreCase(metaType) && (leafValue instanceof Short)){
            message.setShortProperty(name, (Short)leafValue);
          } else if("Integer".equalsIgnoreCase(metaType) && (leafValue instanceof Integer)){
            message.setIntProperty(name, (Integer)leafValue);
          } else if("Long".equalsIgnoreCase(metaType) && (leafValue instanceof Long)){
            message.setLongProperty(name, (Long)leafValue);
          } else if("Float".equalsIgnoreCase(metaType) && (leafValue instanceof Float)){
            message.setFloatProperty(name, (Float)leafValue);
          } else if("Double".equalsIgnoreCase(metaType) && (leafValue instanceof Double)){
            message.setDoubleProperty(name, (Double)leafValue);
          } else if("Boolean".equalsIgnoreCase(metaType) && (leafValue instanceof Boolean)){
            message.setBooleanProperty(name, (Boolean)leafValue);
          } else {
            LOGGER.log(Level.WARNING, MessageFormat.format(GHMessages.getString("JmsMessageSnapshot_PopulatingJmsMessagePropertyTypeException"),name, metaType, leafValue));
          }
    	} catch (JMSException e){
    	  LOGGER.log(Level.WARNING, MessageFormat.format(GHMessages.getString("JmsMessageSnapshot_PopulatingJmsMessagePropertyJmsException"),name, metaType, leafValue));
    	}
      }
    }

    /**
     * Get the DestinationName from the header Node.
     * @param header Node object
     * @return destination name in String format
     */
    public static String getDestinationName(Node header){
    	if(header == null) return null;
  	  	Node jmsHeaderFieldsNode = Nodes.getFirstChild(header, "jmsHeaderFields");
  	  	if(jmsHeaderFieldsNode == null){
  	  		return null;
  	  	}
  	  	Iterator iterator = jmsHeaderFieldsNode.getChildren().iterator();
  	  	while (iterator.hasNext()) {
  	  	   Node n = (Node) iterator.next();
  		   if(n.getName().equalsIgnoreCase("JMSDestination")){
  		     return String.valueOf(n.getLeafValue());
  		   }
  	  	}
  		return null;
    }
}
