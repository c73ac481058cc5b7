/*
 * Creates JMS consumers, subscribers and queue browsers from a session, using the selector
 * overload only when a selector is given. A selector that StringUtils.isBlank reports as null,
 * empty or whitespace-only falls back to the plain overload, so callers can pass an unset selector
 * unchanged.
 */
package com.talnoro.a3.jms.utils;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import org.apache.commons.lang.StringUtils;

/**
 * A shared factory class of JMS objects from a Session object with a message
 * selector.
 * 
 */
public class SessionObjectFactory {

    public static MessageConsumer createConsumer(final Session session, final Destination destination, final String messageSelector) throws JMSException {
        if (StringUtils.isBlank(messageSelector)) {
            return session.createConsumer(destination);
        }
        return session.createConsumer(destination, messageSelector);
    }

    public static TopicSubscriber createDurableTopicSubscriber(final Session session, final Topic topic, final String subscriptionName, final String messageSelector)
            throws JMSException {
        if (StringUtils.isBlank(messageSelector)) {
            return session.createDurableSubscriber(topic, subscriptionName);
        }
        // noLocal is false, so the subscription still receives messages published through the same
        // connection.
        return session.createDurableSubscriber(topic, subscriptionName, messageSelector, false);
    }

    public static javax.jms.QueueBrowser createQueueBrowser(final Session session, final Queue target, final String messageSelector) throws JMSException {
        if (StringUtils.isBlank(messageSelector)) {
            return session.createBrowser(target);
        }
        return session.createBrowser(target, messageSelector);
    }

    /**
     * Requires a TopicSession, unlike createConsumer, because createSubscriber belongs to the
     * topic-specific session API.
     */
    public static TopicSubscriber createTopicSubscriber(final TopicSession session, final Topic topic, final String messageSelector) throws JMSException {
        if (StringUtils.isBlank(messageSelector)) {
            return session.createSubscriber(topic);
        }
        // As with the durable subscriber, noLocal false keeps messages published on the same
        // connection.
        return session.createSubscriber(topic, messageSelector, false);
    }

    public static QueueReceiver createQueueReceiver(final QueueSession session, final Queue queue, final String messageSelector) throws JMSException {
        if (StringUtils.isBlank(messageSelector)) {
            return session.createReceiver(queue);
        }
        return session.createReceiver(queue, messageSelector);
    }
}
