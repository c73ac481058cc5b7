package com.talnoro.a3.jms.topic.v102b;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.jms.IDestinationTypeResolver;
import com.talnoro.a3.jms.messages.JMSMessageFormatterContext;
import com.talnoro.a3.jms.utils.IjmsDestinationRequestor;
import com.talnoro.a3.jms.utils.JMSFormatterUtils;
import com.talnoro.a3.jms.utils.JMSMessageDecompiler;
import com.talnoro.utils.throwable.GHException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicRequestor;
import javax.jms.TopicSession;

public class JMSTopicRequestor implements IjmsDestinationRequestor {

    private TopicSession m_topicSession;
    private TopicRequestor m_requestor;
    private final Topic m_topic;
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
    public JMSTopicRequestor(final TopicConnection connection, final Topic topic, final boolean isTransacted,
            final int ackMode, final JMSMessageFormatterContext context)
    throws JMSException {

        m_topic = topic;
        m_context = context;
        // TopicRequestor needs a non-transacted session with auto or dups-ok acknowledgement. The
        // topic transport passes false and AUTO_ACKNOWLEDGE.
        m_topicSession = connection.createTopicSession(isTransacted, ackMode);
    }

    @Override
    public A3Message request(final A3Message requestMessage, final String messageType,
            final MessageProperty[] messageProps, final JMSMessageDecompiler replyDecompiler,
            final IDestinationTypeResolver typeResolver)
    throws JMSException, GHException {
        // One TopicRequestor, with its own temporary topic, is made on the first request and
        // reused until close.
        if (m_requestor == null) {
            m_requestor = new TopicRequestor(m_topicSession, m_topic);
        }
        final TopicRequestor req = m_requestor;
        // The compiled message gets the target topic as its reply destination.
        // TopicRequestor.request replaces JMSReplyTo with its own temporary topic and blocks until
        // a reply arrives, with no timeout.
        final Message replyMessage = req.request(JMSFormatterUtils.compileA3Message(
                messageType,
                messageProps,
                requestMessage,
                m_topicSession,
                m_topic, m_context));

        return (replyMessage != null) ? replyDecompiler.decompileJMSMessage(replyMessage) : null;
    }

    @Override
    public void close() throws JMSException {
        // TopicRequestor.close also closes the session it was built on. The session close that
        // follows covers the case where no request was made, and closing an already closed JMS
        // session has no effect.
        if (m_requestor != null) {
            m_requestor.close();
            m_requestor = null;
        }
        m_topicSession.close();
        m_topicSession = null;
    }
}
