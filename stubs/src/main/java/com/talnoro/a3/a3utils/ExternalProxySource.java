/*
 * Stand-in for the host's source of external proxy settings (where the recording and routing
 * proxy runs).
 */
package com.talnoro.a3.a3utils;

public interface ExternalProxySource {
}
