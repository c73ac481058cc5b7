/*
 * Stand-in for the host's security context helpers.
 */
package com.talnoro.a3.a3core;

public final class SecurityContexts {

    private SecurityContexts() {
    }

    public static SecurityContext of(String name) {
        return () -> name;
    }
}
