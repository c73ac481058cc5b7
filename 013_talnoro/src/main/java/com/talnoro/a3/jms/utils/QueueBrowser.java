package com.talnoro.a3.jms.utils;

import javax.jms.JMSException;

/**
 * Implementations of this class know how to browse messages on JMS destinations and handle them.
 */
public interface QueueBrowser {
    /**
     * Browses messages on JMS destinations and handles them.
     *
     * @throws JMSException Thrown if any errors occur connection to the JMS destinations
     */
    void browse() throws JMSException;
}
