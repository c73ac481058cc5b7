package com.ibm.rational.rit.javaagent.ext.jms.shared;

import com.ibm.rational.rit.javaagent.ext.jms.shared.nls.GHMessages;
import com.ibm.rational.rit.javaagent.linkage.shared.node.Node;
import com.ibm.rational.rit.javaagent.linkage.shared.node.NodeBuilder;
import com.ibm.rational.rit.javaagent.linkage.shared.node.Nodes;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TextMessage;

public class JmsTextMessageSnapshot implements JmsMessageTypeSnapshot {
    private static final Logger LOGGER = Logger.getLogger(JmsTextMessageSnapshot.class.getName());
    TextMessage m_message = null;

    JmsTextMessageSnapshot(TextMessage msg) {
        m_message = msg;
    }

    @Override
    public String getMessageType() {
        return "javax.jms.TextMessage";
    }

    @Override
    public String getMessageRootName() {
        return "Text";
    }

    @Override
    public void decompileFromJMSMessage(NodeBuilder body) {
        try
        {
            // A failure to read the text is logged, and the body builder then has no "text"
            // leaf.
            String text = m_message.getText();
            body.addLeaf("text", "String", text);
        }
        catch (JMSException e) {
            LOGGER.log(Level.WARNING, "Unable to read the text of the JMS text message", e); //$NON-NLS-1$
        }
    }

    /**
     * This method will create a javax.jms.TextMessage from the supplied header and body.
     * @param session    A JMS session object used to create a javax.jms.Message object.
     * @param header      The header fields and properties of the message.
     * @param body        The body of the message.
     * @return The created message, or null if there is no session or creation failed.
     */
    public static TextMessage createJmsTextMessage(Session session, Node header, Node body) {
        if (session == null)
            return null;

        try {
            // Header fields are set before properties, and the body is set last.
            TextMessage textMessage = session.createTextMessage();
            JmsMessageSnapshot.populateJmsHeaderFields(textMessage, header);
            JmsMessageSnapshot.populateJmsMessageProperties(textMessage, header);
            populateJmsTextMessageBody(textMessage, body);
            return textMessage;
        }
        catch (JMSException e) {
            LOGGER.log(Level.WARNING, GHMessages.getString("JmsTextMessageSnapshot_CreatingJmsTextMessageException"), e); //$NON-NLS-1$
            // A null return covers both header and body failures; the cause is only in the log.
            return null;
        }
    }

    /**
     * Only the first "text" child is used; if it is absent, the message text is never set.
     */
    protected static void populateJmsTextMessageBody(TextMessage textMessage, Node body) throws JMSException {
        Node text = Nodes.getFirstChild(body, "text");
        if(text != null) {
            // The leaf value must be a String, otherwise the cast throws ClassCastException, which
            // is not caught here.
            String textValue = (String)text.getLeafValue();
            textMessage.setText(textValue);
        }
    }
}
