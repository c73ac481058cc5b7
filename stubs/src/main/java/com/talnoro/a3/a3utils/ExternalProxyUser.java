/*
 * Stand-in for the host's interface of transports that record or route through the external proxy.
 */
package com.talnoro.a3.a3utils;

public interface ExternalProxyUser {

    void setExternalProxySource(ExternalProxySource source);

    /** The source last set, where the transport keeps it; null otherwise. */
    default ExternalProxySource getExternalProxySource() {
        return null;
    }
}
