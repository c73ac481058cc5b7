/*
 * Supplies BrokerWrapper instances through a single method that takes no arguments.
 */
package com.talnoro.a3.wmbroker;

/**
 * Creates BrokerWrapper instances.
 */
public interface BrokerWrapperFactory {

    public BrokerWrapper createBrokerWrapper();
}
