/*
 * Stand-in for the host's transport settings summary: a text shown for a transport's use.
 */
package com.talnoro.a3.a3core;

public interface TransportSettings {
}
