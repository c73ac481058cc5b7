/*
 * Stand-in for the host's routing-rule activity result: the proxy activity a contributor gives, or
 * a deferred one.
 */
package com.talnoro.a3.a3core;

import com.zaldarex.vie.comms.proxy.Proxy;

public interface ActivityContributionResult {

    /** The activity, or null when it is deferred. */
    Proxy.Activity getActivity();

    /** The result with its activity worked out (a deferred result asks its provider now). */
    default ActivityContributionResult resolve() throws Exception {
        return this;
    }
}
