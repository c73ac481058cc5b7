/*
 * Stand-in for the host's proxy routing-rule contributor of a transport kind: the condition that
 * picks the traffic a stub takes over, where the proxy routes it and the kind of proxy traffic.
 * Taken as an abstract class (the form 011's contributors and 015 extend).
 */
package com.talnoro.a3.a3core;

import com.talnoro.config.Config;
import com.zaldarex.vie.comms.proxy.Proxy;

public abstract class ProxyRoutingRuleTransportContributor {

    public abstract Proxy.Condition getCondition(Transport transport, Config subscribeConfig) throws ContributionException;

    public abstract ActivityContributionResult getActivity(Transport transport) throws ContributionException;

    public abstract Proxy.ProxyType getType(Transport transport);

    /** A contributor cannot give its part of the rule. */
    public static class ContributionException extends Exception {

        public ContributionException(String message) {
            super(message);
        }

        public ContributionException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
