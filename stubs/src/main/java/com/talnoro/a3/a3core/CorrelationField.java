/*
 * Stand-in for the host's header field a reply is correlated on.
 */
package com.talnoro.a3.a3core;

public enum CorrelationField {
    MESSAGE_ID,
    CORRELATION_ID
}
