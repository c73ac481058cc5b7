/*
 * Stand-in for the host's activity result helpers.
 */
package com.talnoro.a3.a3core;

import com.talnoro.lang.ThrowingProvider;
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

    /** A result worked out when it is resolved (getActivity stays null until then). */
    public static <E extends Exception> ActivityContributionResult deferredContribution(
            ThrowingProvider<ActivityContributionResult, E> provider) {
        return new ActivityContributionResult() {
            public Proxy.Activity getActivity() {
                return null;
            }

            public ActivityContributionResult resolve() throws Exception {
                return provider.get().resolve();
            }
        };
    }
}
