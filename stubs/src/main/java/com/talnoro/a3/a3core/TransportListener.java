/*
 * Stand-in for the host's transport listener: told of each message or error a transport receives.
 */
package com.talnoro.a3.a3core;

public interface TransportListener {

    void onMessage(TransportEvent event);
}
