/*
 * Stand-in for the host's transport listener: told of each message, error or end of messages.
 */
package com.talnoro.a3.a3core;

public interface TransportListener {

    void onMessage(TransportEvent event);
}
