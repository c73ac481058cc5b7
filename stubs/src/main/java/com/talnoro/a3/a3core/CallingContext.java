/*
 * Stand-in for the host's calling context: what a transport call runs in (its transport context).
 */
package com.talnoro.a3.a3core;

public class CallingContext {

    private final TransportContext transportContext;

    public CallingContext(TransportContext transportContext) {
        this.transportContext = transportContext;
    }

    public TransportContext getTransportContext() {
        return transportContext;
    }
}
