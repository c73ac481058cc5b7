/*
 * Stand-in for the host's listener factory that editors pass to their panels so that edits are
 * reported to the host.
 */
package com.talnoro.a3.a3core;

public interface ListenerFactory {
}
