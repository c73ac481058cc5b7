/*
 * Creates BrokerWrapper instances, so callers can swap the implementation.
 */
package com.talnoro.ghviewer.plugins.wmbroker.invoke;

public interface BrokerWrapperFactory {
  BrokerWrapper createBrokerWrapper();

}
