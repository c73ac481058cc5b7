/*
 * Wraps a JMS stream message so its body can be read into a node builder as one object leaf, and
 * builds new stream messages from header and body nodes. Creation asks the session for an empty
 * stream message, fills header fields and properties from the header node through the shared
 * snapshot helpers, then writes one object taken from the body node. A null session or a JMS
 * failure during creation yields null.
 */
package com.ibm.rational.rit.javaagent.ext.jms.shared;

import com.ibm.rational.rit.javaagent.ext.jms.shared.nls.GHMessages;
import com.ibm.rational.rit.javaagent.linkage.shared.node.Node;
import com.ibm.rational.rit.javaagent.linkage.shared.node.NodeBuilder;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.StreamMessage;

public class JmsStreamMessageSnapshot implements JmsMessageTypeSnapshot {
    private static final Logger LOGGER = Logger.getLogger(JmsStreamMessageSnapshot.class.getName());
    StreamMessage m_message = null;

    JmsStreamMessageSnapshot(StreamMessage msg) {
        m_message = msg;
    }

    @Override
    public String getMessageType() {
        return "javax.jms.StreamMessage";
    }

    @Override
    public String getMessageRootName() {
        return "";
    }

    @Override
    public void decompileFromJMSMessage(NodeBuilder body) {
        try
        {
            // reset makes the body read-only and moves the read position to the start, so the read
            // below gets the first value even if the stream was read before.
            m_message.reset();
            // Only the first value in the stream is read; any later values never reach the
            // builder.
            Object object = m_message.readObject();
            body.addLeaf("object", "pojo", object);
        } 
        catch (JMSException e)
        {
            e.printStackTrace();
        } 
    }

    public static StreamMessage createJmsStreamMessage(Session session, Node header, Node body) {
        if (session == null)
            return null;

        try {
            StreamMessage streamMessage = session.createStreamMessage();
            JmsMessageSnapshot.populateJmsHeaderFields(streamMessage, header);
            JmsMessageSnapshot.populateJmsMessageProperties(streamMessage, header);
            populateJmsStreamMessageBody(streamMessage, body);
            return streamMessage;
        }
        catch (JMSException e) {
            LOGGER.log(Level.WARNING, GHMessages.getString("JmsStreamMessageSnapshot_CreatingJmsStreamMessageException"), e); //$NON-NLS-1$
            return null;
        }
    }

    protected static void populateJmsStreamMessageBody(StreamMessage streamMessage, Node body) throws JMSException {
        // With either argument null the message body is left empty.
        if(streamMessage == null || body == null)
            return;

        Serializable serializedObject = JmsObjectMessageSnapshotShared.getObjectFromBody(body);
        try {
            // A write failure is logged here and not rethrown, so creation still returns the
            // message.
            streamMessage.writeObject(serializedObject);
        }
        catch (JMSException e) {
            LOGGER.log(Level.WARNING, GHMessages.getString("JmsStreamMessageSnapshot_PopulatingJmsStreamMessageBodyException"), e); //$NON-NLS-1$
        }
        return;
    }
}
