/*
 * Stand-in for the host's external (recording) proxy source: where the proxy's event service is.
 */
package com.talnoro.a3.a3utils;

public interface ExternalProxySource {

    String getHost();

    int getPort();
}
