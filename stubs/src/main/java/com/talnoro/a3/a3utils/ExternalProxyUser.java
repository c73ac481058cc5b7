/*
 * Stand-in for the host's interface of transports that work through the external proxy.
 */
package com.talnoro.a3.a3utils;

public interface ExternalProxyUser {

    void setExternalProxySource(ExternalProxySource source);

    ExternalProxySource getExternalProxySource();
}
