/*
 * Stand-in for the host's context in which a transport listener was configured.
 */
package com.talnoro.a3.a3core;

public interface TransportContext {
}
