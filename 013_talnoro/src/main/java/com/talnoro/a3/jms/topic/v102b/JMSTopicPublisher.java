/*
 * Publishes A3Messages to one fixed topic. The constructor opens a private TopicSession and a
 * TopicPublisher bound to that topic. send builds a JMS message from each A3Message on that
 * session through JMSFormatterUtils, stamps the correlation ID and JMS type, publishes it, and
 * keeps the ID the provider assigned. close releases the publisher and then the session.
 */
package com.talnoro.a3.jms.topic.v102b;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.jms.IDestinationTypeResolver;
import com.talnoro.a3.jms.messages.JMSMessageFormatterContext;
import com.talnoro.a3.jms.utils.IjmsDestinationSender;
import com.talnoro.a3.jms.utils.JMSFormatterUtils;
import com.talnoro.utils.throwable.GHException;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

public class JMSTopicPublisher implements IjmsDestinationSender {

    private TopicSession m_topicSession;
    private final TopicPublisher m_publisher;
    /**
     * Holds the ID of the most recent published message. It is null until the first send
     * completes.
     */
    private String m_jmsMessageID;
    private final JMSMessageFormatterContext m_context;

    /**
     * @param connection
     *            The associated topic connection
     * @param topic
     *            The target topic
     * @param isTransacted
     *            Is the session transacted
     * @param ackMode
     *            The session's acknowledge mode
     * @param context
     *            The context used when compiling messages
     */
    public JMSTopicPublisher(final TopicConnection connection, final Topic topic, final boolean isTransacted,
            final int ackMode, final JMSMessageFormatterContext context)
    throws JMSException {

        m_context = context;
        m_topicSession = connection.createTopicSession(isTransacted, ackMode);
        m_publisher = m_topicSession.createPublisher(topic);
    }

    @Override
    public void send(final A3Message publishMessage, final String messageType, final MessageProperty[] messageProps,
            final int deliveryMode,
            final int priority, final long timeToLive, final String type, final String correlationID,
            final Destination replyDestination)
    throws GHException, JMSException {
        final Message jmsMessage = JMSFormatterUtils.compileA3Message(
                        messageType,
                        messageProps,
                        publishMessage,
                        m_topicSession, replyDestination, m_context);

        // These headers are set after compiling, so the caller's values are the ones sent.
        jmsMessage.setJMSCorrelationID(correlationID);
        jmsMessage.setJMSType(type);
        m_publisher.publish(jmsMessage, deliveryMode, priority, timeToLive);
        // The ID is read only after publish because the JMS provider assigns the message ID during
        // publish.
        m_jmsMessageID = jmsMessage.getJMSMessageID();
    }

    @Override
    public String getJMSMessageID() {
        return m_jmsMessageID;
    }

    @Override
    public Destination createTemporaryDestination(final  IDestinationTypeResolver typeResolver) throws JMSException {
        // The resolver is not consulted, because a topic session can only create a temporary
        // topic. That topic lasts as long as the connection does.
        return m_topicSession.createTemporaryTopic();
    }

    @Override
    public void close() throws JMSException {
        if (m_publisher != null) {
            // The publisher is closed before the session it was created on, and the session field
            // is then cleared.
            m_publisher.close();
        }
        m_topicSession.close();
        m_topicSession = null;
    }
}
