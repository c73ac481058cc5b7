/*
 * Stand-in for the host's interface of a transport that records through an external proxy.
 */
package com.talnoro.a3.a3utils;

public interface ExternalProxyUser {

    void setExternalProxySource(ExternalProxySource source);
}
