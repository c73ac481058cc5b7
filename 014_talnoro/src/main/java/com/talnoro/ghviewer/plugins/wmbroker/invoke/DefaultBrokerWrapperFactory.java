/*
 * Supplies the default broker-backed BrokerWrapper; each call returns a new, unconnected instance.
 */
package com.talnoro.ghviewer.plugins.wmbroker.invoke;

public class DefaultBrokerWrapperFactory implements BrokerWrapperFactory {

  @Override
  public BrokerWrapper createBrokerWrapper() {
    return new DefaultBrokerWrapper();
  }

}
