/*
 * Stand-in for the host's listener that a request passes when no reply is wanted.
 */
package com.talnoro.a3.a3core;

public final class NoResponseActionTransportListener implements TransportListener {

    public static final NoResponseActionTransportListener INSTANCE = new NoResponseActionTransportListener();

    private NoResponseActionTransportListener() {
    }

    @Override
    public void onMessage(TransportEvent event) {
    }
}
