/*
 * Stand-in for the host's readable summary of a transport's settings for one use (toString).
 */
package com.talnoro.a3.a3core;

public interface TransportSettings {
}
