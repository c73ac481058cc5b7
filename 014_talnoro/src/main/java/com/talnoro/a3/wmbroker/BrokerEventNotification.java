package com.talnoro.a3.wmbroker;

import com.talnoro.a3.wmbroker.coder.BrokerEventAccess;

/**
 * Provides support for notifications about events received by a broker
 * subscriber.
 */
public interface BrokerEventNotification {
    /** We have a GSC parsed broker event */
    boolean brokerEventReceived(BrokerEventAccess event);
}
