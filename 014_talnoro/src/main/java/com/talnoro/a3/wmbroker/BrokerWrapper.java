/*
 * Declares the broker operations the transport code needs without exposing the client library:
 * connecting with client, group, sharing, ordering, reconnect and SSL options, checking publish
 * and subscribe rights, publishing, delivering to one client id, creating events, and starting and
 * cancelling subscriptions.
 */
package com.talnoro.a3.wmbroker;

import COM.activesw.api.client.BrokerException;

import com.talnoro.a3.wmbroker.coder.BrokerEventAccess;
import com.talnoro.a3.wmbroker.gui.WMBrokerTransportSSLSettings;

/**
 * A wrapper around the WM Broker classes. This simplification layer allows us
 * to present the broker functionality without exposing the underlying classes.
 */
public interface BrokerWrapper {

    public void connect(String broker, String brokerURL, String clientID, String clientGroup, String appName, String accessLabelHint, String username, String password, boolean automaticReconnect,
            boolean shareConnection, boolean shareConnectionState, boolean enforceEventOrdering, WMBrokerTransportSSLSettings sslSettings) throws BrokerException;

    public boolean isConnected();

    public void disconnect();

    public boolean canPublish(String eventType) throws BrokerException;

    public boolean canSubscribe(String eventType) throws BrokerException;

    public void publish(BrokerEventAccess event) throws BrokerException;

    public void deliver(BrokerEventAccess event, String clientId) throws BrokerException;

    /**
     * BrokerListener keeps the returned id and later passes it back, with the same event type and
     * filter, to cancelSubscriber.
     */
    public int startSubscriber(BrokerEventNotification notification, String eventType, String filter) throws BrokerException;

    public void cancelSubscriber(int subscriberID, String eventType, String filter);

    public BrokerEventAccess newEvent(String eventType) throws BrokerException;
}
