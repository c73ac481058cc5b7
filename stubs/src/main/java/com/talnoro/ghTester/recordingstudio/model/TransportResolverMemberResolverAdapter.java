/*
 * Stand-in for the host's adapter that resolves a cluster's members through a transport resolver.
 */
package com.talnoro.ghTester.recordingstudio.model;

import java.util.function.Function;

public final class TransportResolverMemberResolverAdapter {

    private TransportResolverMemberResolverAdapter() {
    }

    public static Function<String, Object> create(TransportResolver resolver) {
        return resolver::resolve;
    }
}
