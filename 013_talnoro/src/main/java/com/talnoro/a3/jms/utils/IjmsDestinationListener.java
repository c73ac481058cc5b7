/*
 * Contract for a listener on a JMS destination that is started and closed explicitly, reports to a
 * client TransportListener and may use a durable subscription.
 */
package com.talnoro.a3.jms.utils;

import com.talnoro.a3.a3core.TransportListener;

import javax.jms.Destination;
import javax.jms.JMSException;

public interface IjmsDestinationListener {

	public Destination getDestination();

	public void start() throws JMSException;

	public void close();

	public TransportListener getClientListener();

	public boolean useDurableSubscription();

	public String getDurableSubscriptionName();

}
