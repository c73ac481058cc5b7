/*
 * Stand-in for the host's routing-rule factory: for a stub that takes over a live endpoint, it
 * makes the router that sends the endpoint's traffic to the stub (or null where none is needed).
 */
package com.talnoro.a3.a3core;

import com.ibm.rational.rit.spi.common.util.Log;
import com.talnoro.config.Config;

public interface ProxyRoutingRuleFactory {

    /** The router could not be made. */
    class FactoryException extends Exception {

        public FactoryException(String message) {
            super(message);
        }

        public FactoryException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    Router create(Log engineLog, Config subscribeConfig, Transport invokeTransport, Transport stubTransport,
            String transportName) throws FactoryException;
}
