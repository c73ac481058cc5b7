/*
 * Stand-in for the host's router: sends a live endpoint's traffic to a stub while started, and
 * tells the stub's subscriber what to read (its modified subscribe config).
 */
package com.talnoro.a3.a3core;

import com.talnoro.config.Config;

public abstract class Router {

    /** Routing could not be started or stopped. */
    public static class RoutingException extends Exception {

        public RoutingException(String message) {
            super(message);
        }

        public RoutingException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** The config the stub subscribes with; by default the one given. */
    public Config modifySubscribeConfig(Config subscribeConfig) {
        return subscribeConfig;
    }

    public abstract void start() throws RoutingException;

    public abstract void stop() throws RoutingException;
}
