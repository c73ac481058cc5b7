/*
 * Stand-in for the host's proxy routing-rule contributor of a transport kind: the condition a
 * recording/routing proxy matches a stub's traffic by, the activity it then performs (routing to
 * the stub) and the proxy type. Contributors are plug-in extensions on EXTENSION_POINT_ID.
 */
package com.talnoro.a3.a3core;

import com.talnoro.config.Config;
import com.zaldarex.vie.comms.proxy.Proxy;

public interface ProxyRoutingRuleTransportContributor {

    Class<ProxyRoutingRuleTransportContributor> EXTENSION_POINT_ID = ProxyRoutingRuleTransportContributor.class;

    class ContributionException extends Exception {
        public ContributionException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    Proxy.Condition getCondition(Transport instance, Config subscribeConfig) throws ContributionException;

    ActivityContributionResult getActivity(Transport instance) throws ContributionException;

    Proxy.ProxyType getType(Transport instance);

    /** The subscriber settings the stub listens with (as given, unless a contributor changes them). */
    default Config createModifiedSubscribeConfig(Config subscribeConfig, Transport transport) {
        return subscribeConfig;
    }
}
