/*
 * Reads a listener's JMS settings once from a Config and exposes them through getters. Destination
 * name and message type are read without defaults; the other values fall back to defaults when
 * their key is absent.
 */
package com.talnoro.a3.jms.utils;

import com.talnoro.config.Config;

public class JMSConfigSettings{
    private final String m_destinationName;
	private final String m_messageSelector;
	/**
	 * -1 equals JMSDestinationType.UNKNOWN_VALUE, so an unset type maps to the generic
	 * "Destination" through JMSDestinationType.toString.
	 */
	private int m_destinationType = -1;
    private final String m_messageType;
    private boolean m_useDurableSubscription = false;
    private String m_durableSubscriptionName = null;


    public JMSConfigSettings(Config config) {
        m_destinationName = config.getString( "JMSDestination" );

        m_destinationType = config.getInt("JMSDestinationType", -1);

		// Missing values fall back to defaults.
        m_messageSelector = config.getString( "messageSelector", "");//$NON-NLS-1$
		m_messageType = config.getString("MessageType");

		// Durable subscription is off by default, and its name defaults to an empty string.
		m_useDurableSubscription = config.getBoolean(JMSConstants.DURABLE_SUBSCRIPTION, false);
		m_durableSubscriptionName = config.getString(JMSConstants.DURABLE_SUBSCRIPTION_NAME, "");
    }

    public boolean useDurableSubscription()
    {
        return m_useDurableSubscription;
    }

    public String getDurableSubscriptionName()
    {
        return m_durableSubscriptionName;
    }

    public String getDestinationName()
    {
        return m_destinationName;
    }

    public int getDestinationType()
    {
    	return m_destinationType;
    }

	public String getMessageSelector() {
		return m_messageSelector;
	}

	public String getMessageType() {
		return m_messageType;
	}

}
