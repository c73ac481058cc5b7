/*
 * Stand-in for the host's activity result helpers.
 */
package com.talnoro.a3.a3core;

import com.zaldarex.vie.comms.proxy.Proxy;

public final class ActivityContributionResults {

    private ActivityContributionResults() {
    }

    public static ActivityContributionResult of(Proxy.Activity activity) {
        return () -> activity;
    }

    public static ActivityContributionResult deferredContribution() {
        return () -> null;
    }
}
