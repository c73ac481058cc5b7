/*
 * Manages one broker subscription for an event type and optional filter, and relays the events it
 * receives. start checks subscribe permission and keeps the id the wrapper returns, and stop
 * cancels with that id and the same type and filter. Built with the five-argument constructor, the
 * object is its own callback: each event reaches brokerEventReceived, which decodes it through the
 * transport and formatter and hands a TransportEvent to the TransportListener. Built with the
 * three-argument constructor, events go straight to the supplied callback.
 */
package com.talnoro.a3.wmbroker;

import COM.activesw.api.client.BrokerException;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.wmbroker.coder.BrokerEventAccess;
import com.talnoro.utils.throwable.GHException;

/**
 * Handles the connection to the Broker for receiving broker events of a
 * specific type
 */
public class BrokerListener implements BrokerEventNotification {
    private TransportListener listener;
    private WMBrokerTransport transport;
    private WMBrokerMessageFormatter formatter;
    private String eventType;
    private String eventFilter;
    /**
     * Set by start from the wrapper's reply and read by stop; it stays 0 until start succeeds.
     */
    private int subscriptionId;
    private BrokerEventNotification callback;

    public BrokerListener(WMBrokerTransport transport, TransportListener listener, WMBrokerMessageFormatter formatter, String eventType, String eventFilter) {
        init(transport, listener, formatter, eventType, eventFilter, this);
    }

    /**
     * Leaves transport, listener and formatter null, so only the supplied callback handles events.
     */
    public BrokerListener(String eventType, String eventFilter, BrokerEventNotification brokerEventNotification) {
        init(null, null, null, eventType, eventFilter, brokerEventNotification);
    }

    private void init(WMBrokerTransport transport, TransportListener listener, WMBrokerMessageFormatter formatter, String eventType, String eventFilter, BrokerEventNotification callback) {
        this.transport = transport;
        this.listener = listener;
        this.eventType = eventType;
        this.formatter = formatter;
        this.eventFilter = eventFilter;
        this.callback = callback;
    }

    public TransportListener getListener() {
        return listener;
    }

    /**
     * A refused permission check throws GHException directly, while a BrokerException from either
     * broker call is rewrapped with the event type and the broker's message.
     */
    public void start(BrokerWrapper brokerClient) throws GHException {
        try {

            // First check if the client can subscribe to this topic
            if (!brokerClient.canSubscribe(this.eventType)) {
                throw new GHException("The client does not have permission to subscribe to events of type " + this.eventType);
            }

            // Ask Broker for a subscription
            subscriptionId = brokerClient.startSubscriber(callback, this.eventType, this.eventFilter);

        } catch (BrokerException e) {
            // We have already checked if we have permissions, so this must be
            // some different error
            throw new GHException("Error starting a subscription to event type " + this.eventType + ", " + e.getMessage());
        }
    }

    public void stop(BrokerWrapper brokerClient) {
        brokerClient.cancelSubscriber(subscriptionId, this.eventType, this.eventFilter);
    }

    // BrokerEventNotification
    @Override
    public boolean brokerEventReceived(BrokerEventAccess event) {
        // Returns false after printing the stack trace when decoding or delivery throws
        // GHException, and true once the listener has taken the event.
        try {
            A3Message message = transport.decompile(event, formatter, eventType, eventFilter);
            TransportEvent tevent = new TransportEvent(transport, message, transport.getDisplayName());
            listener.onMessage(tevent);
        } catch (GHException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
