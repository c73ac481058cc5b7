package com.ibm.rational.rit.javaagent.ext.jms.shared;

import com.ibm.rational.rit.javaagent.ext.jms.shared.nls.GHMessages;
import com.ibm.rational.rit.javaagent.linkage.shared.node.Node;
import com.ibm.rational.rit.javaagent.linkage.shared.node.NodeBuilder;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Session;

/**
 * An implementation of JmsMessageTypeSnapshot for MapMessage messages.
 */
public class JmsMapMessageSnapshot implements JmsMessageTypeSnapshot{
    /** Class logger */
    private static final Logger LOGGER =
            Logger.getLogger(JmsMapMessageSnapshot.class.getName());
    
    /** The snapshot reference */
    MapMessage m_message;
    
    /**
     * Constructs a JmsMapMessageSnapshot instance.
     * 
     * @param msg The JMS message this snapshot based on.
     */
    JmsMapMessageSnapshot(MapMessage msg) {
        m_message = msg;
    }
    
    @Override
    public String getMessageType() {
        return JMSSharedConstants.MAP_JMS_MESSAGE_TYPE_ID;
    }

    @Override
    public String getMessageRootName() {
        return "";
    }

    @Override
    public void decompileFromJMSMessage(NodeBuilder body) {
        try {
            // Construct MapMessage data
            TreeMap map = new TreeMap();
            X_populateMapFromJMSMessage(map, m_message);
            // Add map entries as leaves
            Iterator it = map.keySet().iterator();
            while (it.hasNext()) {
                String path = (String)it.next();
                // If any step throws, the catch below logs it and the body keeps only the
                // leaves already added.
                body.addLeaf(path, map.get(path));
            }
        }
        catch (Exception e) {
            // Errors are logged; the body is left as far as it was built
            LOGGER.log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * Get values out of the map message
     * 
     * @param map the backing map
     * @param jmsMessage the jms map message
     * @throws Exception in case of errors
     */
    private void X_populateMapFromJMSMessage(Map map, MapMessage jmsMessage) throws Exception
    {             
        Enumeration names = null;
        try {
            names = jmsMessage.getMapNames(); 
        }
        catch (JMSException e) {        
            // If map names cannot be read, the exception is thrown and the whole body is skipped.
            throw convertJMSException(e, GHMessages.getString("JMSMapMessageFormatter_failRetrieveMapNameException")); //$NON-NLS-1$
        }
        while (names.hasMoreElements())
        {
           String name = (String) names.nextElement();
           Object obj = null;
           try {
            obj = jmsMessage.getObject(name);
          }
            catch (JMSException e) {
                // A value that cannot be read stops reading and the converted exception is thrown.
                throw convertJMSException(e,MessageFormat.format(GHMessages.getString("JMSMapMessageFormatter_failRetrieveObjException"), name)); //$NON-NLS-1$
            }
           map.put(name, obj);
        }
    }
    
    /**
     * convertJMSException
     * 
     * Converts a JMSException & message to an Exception
     * 
     * @param jmse
     *            the source JMS Exception to convert
     * @param message
     *            the exception message
     * @return an Exception
     */
    public static Exception convertJMSException(JMSException jmse,
                                                String message) {
        String buffer = JMSExceptionToString(jmse, message);
        // The message text is all that is kept; the JMSException is not attached as the cause, so
        // its stack trace is lost.
        return new Exception(buffer.toString());
    }

    /**
     * JMSExceptionToString
     * 
     * Converts a JMSException & message to an error String
     * 
     * @param jmse
     *            the source JMS Exception to convert
     * @param message
     *            the exception message
     * @return an error String
     */
    public static String JMSExceptionToString(JMSException jmse, String message) {
        StringBuffer buf = new StringBuffer(128);
        if (message != null) {
            // Output is the optional message line, then "JMSException: code text", then the linked
            // exception's message when there is one.
            buf.append(message).append(
                    System.getProperty("line.separator"));
        }
        buf.append("JMSException: ").append(jmse.getErrorCode()).append(" ")
        .append(jmse.getMessage());
        Exception e = jmse.getLinkedException();
        if (e != null) {
            buf.append(System.getProperty("line.separator"));
            buf.append("Linked Exception: ").append(e.getMessage());
        }
        return buf.toString();
    }

  /**
   * createJmsMapMessage
   * 
   * Construct a JMS Map Message from a snapshot held in the specified JMS
   * header and body nodes
   * 
   * @param session
   *          JMS session to be used for message creation
   * @param jmsHeaderNode
   *          The JMS header node from the snapshot
   * @param jmsBodyNode
   *          The JMS body node from the snapshot
   * @return javax.jms.MapMessage instance or null
   */
    public static MapMessage createJmsMapMessage(Session session,
                                                 Node jmsHeaderNode,
                                                 Node jmsBodyNode) {
        // A null session returns null, as does any JMS error during building.
        if (session == null)
            return null;
        try {
            // Construct a map message
            MapMessage mapMessage = session.createMapMessage();
            // Populate the JMS header fields
            JmsMessageSnapshot.populateJmsHeaderFields(mapMessage,
                    jmsHeaderNode);
            // Populate the JMS message properties
            JmsMessageSnapshot.populateJmsMessageProperties(mapMessage,
                    jmsHeaderNode);
            // Populate the JMS MapMessage body
            populateJmsMapMessageBody(mapMessage, jmsBodyNode);
            // return the constructed message
            return mapMessage;
        } catch (JMSException jmse) {
            LOGGER.log(Level.WARNING,
                       GHMessages.getString("JmsMapMessageSnapshot_CreatingJmsMapMessageException"),
                       jmse);
        }
        return null;
    }

    /**
     * populateJmsMapMessageBody
     * 
     * Populate the body of a JMS MapMessage with the data contained in the
     * supplied message body node
     *
     * @param mapMessage MapMessage instance
     * @param mapMessageBodyNode body Node containing map message properties
     * @throws JMSException if there is a JMS error
     */
    protected static void populateJmsMapMessageBody(MapMessage mapMessage, Node mapMessageBodyNode) throws JMSException {
        if (mapMessage == null || mapMessageBodyNode == null) {
            return;
        }      
        for (Node child : mapMessageBodyNode.getChildren()) {
            // Each child becomes one map entry in child order; a repeated name overwrites the
            // earlier value, and a value type setObject rejects throws JMSException, which
            // createJmsMapMessage turns into a null result.
            mapMessage.setObject(child.getName(), child.getLeafValue()); 
        }
    }
}
