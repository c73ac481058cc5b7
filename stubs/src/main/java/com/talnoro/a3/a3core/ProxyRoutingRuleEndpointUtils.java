/*
 * Stand-in for the host's mapping of a rule's endpoint in a system environment (where the stub is
 * reached through another host or port). Outside such an environment nothing is mapped.
 */
package com.talnoro.a3.a3core;

public final class ProxyRoutingRuleEndpointUtils {

    private ProxyRoutingRuleEndpointUtils() {
    }

    public static String getSystemEnvironmentRuleHost(String host) {
        return host;
    }

    public static int getSystemEnvironmentRulePortMapping(int port) {
        return port;
    }
}
