/*
 * Stand-in for the host's transport template base: the "new" texts default to the names, and
 * there is no header transformer.
 */
package com.talnoro.a3.a3core;

public abstract class AbstractTransportTemplate implements TransportTemplate {

    public String getPhysicalNameNewText() {
        return getPhysicalName();
    }

    public String getLogicalNameNewText() {
        return getLogicalName();
    }

    public MessageHeaderReuseTransformer getTransformer() {
        return null;
    }
}
