/*
 * Stand-in for the host's older transport listener: told of each message or error event.
 */
package com.talnoro.a3.a3core;

public interface TransportMessageListener {

    void onMessage(TransportMessageEvent event);
}
