package com.ibm.rational.rit.javaagent.ext.jms.shared;

import com.ibm.rational.rit.javaagent.ext.jms.shared.nls.GHMessages;
import com.ibm.rational.rit.javaagent.linkage.shared.node.Node;
import com.ibm.rational.rit.javaagent.linkage.shared.node.NodeBuilder;

import java.io.ByteArrayOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Session;

/**
 * An implementation of JmsMessageTypeSnapshot for BytesMessage messages.
 */
public class JmsBytesMessageSnapshot implements JmsMessageTypeSnapshot{
    /** Class logger */
    private static final Logger LOGGER =
            Logger.getLogger(JmsBytesMessageSnapshot.class.getName());

    /** The snapshot reference */
    BytesMessage m_message;

    /**
     * Constructs a JmsBytesMessageSnapshot instance.
     *
     * @param msg The JMS message this snapshot based on.
     */
    JmsBytesMessageSnapshot(BytesMessage msg) {
        m_message = msg;
    }

    @Override
    public String getMessageType() {
        return JMSSharedConstants.BYTES_JMS_MESSAGE_TYPE_ID;
    }

    @Override
    public String getMessageRootName() {
        return "";
    }

    @Override
    public void decompileFromJMSMessage(NodeBuilder body) {
        try {
            // Reset the message so it's ready to read; Solace messages are not reset.
            if (!m_message.getClass().getName().contains("solacesystems")) m_message.reset();

            int len = -1;
            try {
                // A body longer than Integer.MAX_VALUE would wrap to a wrong int here; -1 stays
                // the marker for "length unknown".
                Long longLen = new Long(m_message.getBodyLength());
                len = longLen.intValue();
            }
            catch (java.lang.NoSuchMethodError e) {
                // Not all JMS providers conform to JMS Spec as far as BytesMessage.getBodyLength().
            }

            byte[] payload;

            if (len == -1) {
                // Unknown body length.  Loop through the stream and generate payload.
                int bytesRead;
                byte[] bytes = new byte[512];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // readBytes returns -1 at end of body; each chunk holds at most 512 bytes and only
                // bytesRead of them are copied, so a short last chunk adds no padding.
                while ((bytesRead = m_message.readBytes(bytes)) != -1) {
                    baos.write(bytes, 0, bytesRead);
                    // Create a new buffer
                    bytes = new byte[512];
                }

                payload = baos.toByteArray();
            } else {
                // The length is known.  Convert and get the entire payload.
                payload = new byte[len];
                // With a known length the whole body is read in one call; a zero length gives an
                // empty payload.
                m_message.readBytes(payload, len);
            }

            // Set the leaf
            body.addLeaf("data", "ByteArray", payload);
        } catch (JMSException e) {
            // Failures are only printed, so body gets no "data" leaf and the caller cannot tell
            // from the return value.
            e.printStackTrace();
        }
        
    }
   
  /**
    * createJmsBytesMessage
    * 
    * Construct a JMS Bytes Message from a snapshot held in the specified JMS
    * header and body nodes
    *  
    * @param session JMS session to be used for message creation
    * @param jmsHeaderNode The JMS header node from the snapshot
    * @param jmsBodyNode The JMS body node from the snapshot
    * @return javax.jms.BytesMessage instance or null
    */
    public static BytesMessage createJmsBytesMessage(Session session,
                                                     Node jmsHeaderNode,
                                                     Node jmsBodyNode) {
        // A null session returns null instead of failing, the same result as a JMS error below.
        if (session == null) return null;
        try { 
            final BytesMessage bytesMessage = session.createBytesMessage();
            // Populate the JMS header fields
            JmsMessageSnapshot.populateJmsHeaderFields(bytesMessage, jmsHeaderNode);
            // Populate the JMS message properties
            JmsMessageSnapshot.populateJmsMessageProperties(bytesMessage, jmsHeaderNode);
            // Populate the JMS Bytes message body
            populateJmsBytesMessageBody(bytesMessage, jmsBodyNode);
            // return the constructed message
            return bytesMessage;
        } catch (JMSException jmse) {
            LOGGER.log(Level.WARNING,
                       GHMessages.getString("JmsBytesMessageSnapshot_CreatingJmsBytesMessageException"),
                       jmse);
        }
        return null;
    }
   
    /**
     * populateJmsBytesMessageBody
     * 
     * Populate the body of a JMS BytesMessage with the data contained in the
     * supplied message body node
     * 
     * @param bytesMessage BytesMessage instance
     * @param bytesMessageBodyNode body Node containing bytes message properties
     */
    protected static void populateJmsBytesMessageBody(BytesMessage bytesMessage, Node bytesMessageBodyNode) {
        if (bytesMessage == null || bytesMessageBodyNode == null) {
            return;
        }      
        // Starting from an empty array means a node with no matching leaves still writes an empty
        // body rather than skipping the write.
        byte[] result = new byte[0];
        for (Node n : bytesMessageBodyNode.getChildren()) {
            // Concatenate all byte array "data" leaves
            if (("data").equalsIgnoreCase(n.getName()) && (n.getLeafValue() instanceof byte[])) {
                byte[] newValue = (byte[])n.getLeafValue();
                byte[] old = result;
                // Each join copies everything so far, so many leaves cost time that grows with the
                // square of their count.
                result = new byte[old.length + newValue.length];
                System.arraycopy(old, 0, result, 0, old.length);
                System.arraycopy(newValue, 0, result, old.length, newValue.length);
            }
        }
        try {
            bytesMessage.writeBytes(result);
        } catch (JMSException jmse) {
            LOGGER.log(Level.WARNING,
                       GHMessages.getString("JmsBytesMessageSnapshot_PopulatingJmsBytesMessageBodyException"),
                       jmse);
        }
    }
}
