/*
 * Wraps a JMS MessageConsumer so that a blocking receive becomes a loop of short receives, with a
 * check after each one for whether the calling thread has been interrupted. Listener, selector,
 * close and receiveNoWait calls go straight to the wrapped consumer; only the timed and untimed
 * receive are reshaped. Instances come only from create, which fixes the poll period at 250 ms.
 */
package com.talnoro.a3.jms.utils;

import com.talnoro.jms.nls.GHMessages;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;

/**
 * Implementation of {@link MessageConsumer} which wraps the actual
 * {@link MessageConsumer}. It simply:
 * <ol>
 * <li>Polls the underlying consumer with a short timeout</li>
 * <li>Checks to see if the current thread is interrupted this allows for
 * interruptible nested operations</li>
 * </ol>
 * The timeout applied to the underlying receiver is defined by
 * <code>pollingPeriod</code>; {@link #create(MessageConsumer)} uses 250 ms.
 */
@Deprecated
public class PollingMessageConsumer implements MessageConsumer {

    /**
     * Wrapped consumer.
     */
    private final MessageConsumer   m_realConsumer;
    /**
     * The period between subsequent polls. This is in milliseconds.
     */
    private final long              m_pollingPeriod;

    /**
     * 
     * @param realConsumer
     *            the consumer to wrap
     * @param pollingPeriod
     *            the period to poll in milliseconds
     */
    private PollingMessageConsumer(MessageConsumer realConsumer, long pollingPeriod) {
        m_realConsumer = realConsumer;
        m_pollingPeriod = pollingPeriod;

    }

    public static MessageConsumer create(MessageConsumer realConsumer) {
        return new PollingMessageConsumer(realConsumer, 250);
    }

    public void close() throws JMSException {
        m_realConsumer.close();
    }

    public MessageListener getMessageListener() throws JMSException {
        return m_realConsumer.getMessageListener();
    }

    public String getMessageSelector() throws JMSException {
        return m_realConsumer.getMessageSelector();
    }

    public Message receive() throws JMSException {
        // Waits without limit, but through the polling loop rather than the wrapped consumer's own
        // receive(), so an interrupt still ends the wait.
        return receive(0);
    }

    /**
     * Delegate to underlying consumer with small wait and check for
     * interruption in between.
     */
    public Message receive(long timeout) throws JMSException {

        long start = System.currentTimeMillis();
        long remainingTime = timeout;

        // poll delay
        long delay = m_pollingPeriod;

        Message msg = null;

        // A timeout of 0 loops until a message arrives. A negative timeout fails this condition at
        // once and returns null without calling the wrapped consumer.
        while (msg == null && (timeout == 0 || remainingTime > 0)) {

            // Only the final poll is shortened, so the total wait does not overrun. With timeout
            // 600 the polls last 250, 250 and about 100 ms.
            if (timeout != 0 && remainingTime < m_pollingPeriod) {
                // adjust delay for last iteration
                delay = remainingTime;
            }

            msg = m_realConsumer.receive(delay);

            // first check to see if someone has interupted us
            if (msg == null && Thread.currentThread().isInterrupted()) {
                // This check runs only after a poll that returned nothing, so a received message
                // is still handed back. isInterrupted does not clear the flag,
                // so the thread stays marked interrupted.
                throw new JMSException(GHMessages.PollingMessageConsumer_receiverInterruptedException);
            }

            // The remaining time is recomputed from the start time, so everything spent inside
            // each poll counts against the timeout.
            if (msg == null && timeout > 0) {
                // now update the remaining time
                remainingTime = timeout - System.currentTimeMillis() + start;
            }
        }

        return msg;
    }

    public Message receiveNoWait() throws JMSException {
        return m_realConsumer.receiveNoWait();
    }

    public void setMessageListener(MessageListener listener) throws JMSException {
        m_realConsumer.setMessageListener(listener);
    }
}
