package com.talnoro.a3.jms.destination.v110;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.jms.utils.IjmsDestinationReceiver;
import com.talnoro.a3.jms.utils.JMSMessageDecompiler;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;

/**
 * Receives from one destination with one selector on its own session. The session and consumer
 * come from the transport's ReceiverFactory and are opened in the constructor, so a subscriber on
 * a topic sees what is published from then on, and a bad selector fails at once.
 */
public class JMSDestinationReceiver implements IjmsDestinationReceiver {

    /**
     * Supplies the session and consumer of the provider's API (queue, topic or JMS 1.1).
     */
    public interface ReceiverFactory {
        Session createReceiverSession(boolean isTransacted, int ackMode) throws JMSException;

        MessageConsumer createReceiverMessageConsumer(Session session, Destination destination, String messageSelector) throws JMSException;
    }

    private final Session m_session;
    private final MessageConsumer m_consumer;
    private volatile boolean m_closed;

    public JMSDestinationReceiver(ReceiverFactory factory, Destination destination, String selector, boolean isTransacted, int ackMode)
            throws JMSException {
        m_session = factory.createReceiverSession(isTransacted, ackMode);
        try {
            m_consumer = factory.createReceiverMessageConsumer(m_session, destination, selector);
        } catch (JMSException e) {
            m_session.close();
            throw e;
        }
    }

    /**
     * Waits for the next message as long as waitLimit allows (forever when it is a forever wait)
     * and decompiles it; null when none came. The selector was fixed when the receiver was made.
     * Like a listener, the received message carries its reply-to destination as the
     * "replyDestination" property and the time it arrived in the header's rcvdTimestamp.
     */
    @Override
    public A3Message receive(String selector, Wait waitLimit, JMSMessageDecompiler decompiler, String preferredFormatter)
            throws JMSException, GHException {
        Message message;
        if (waitLimit.isForever()) {
            message = m_consumer.receive();
        } else if (waitLimit.remaining() > 0) {
            message = m_consumer.receive(Math.max(1, waitLimit.remaining()));
        } else {
            message = m_consumer.receiveNoWait();
        }
        if (message == null) {
            return null;
        }
        long received = System.currentTimeMillis();
        A3Message a3Message = decompiler.decompileJMSMessage(message, preferredFormatter);
        if (message.getJMSReplyTo() != null) {
            a3Message.addProperty("replyDestination", message.getJMSReplyTo());
        }
        a3Message.getHeader().add(new MessageField("rcvdTimestamp", GHDate.createDateTime(received), NativeTypes.DATETIME.getType()));
        message.acknowledge();
        return a3Message;
    }

    @Override
    public void close() throws JMSException {
        m_closed = true;
        try {
            m_consumer.close();
        } finally {
            m_session.close();
        }
    }

    @Override
    public boolean isClosed() {
        return m_closed;
    }
}
