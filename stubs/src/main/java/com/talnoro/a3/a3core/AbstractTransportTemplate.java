/*
 * Stand-in for the host's transport template base: the "new" texts default to the names, the
 * connection-specific description to the long one; the header mappings add nothing of their own,
 * there are no correlation values and no header transformer.
 */
package com.talnoro.a3.a3core;

import com.talnoro.config.Config;

import java.util.Collection;
import java.util.Collections;

public abstract class AbstractTransportTemplate implements TransportTemplate {

    public String getPhysicalNameNewText() {
        return getPhysicalName();
    }

    public String getLogicalNameNewText() {
        return getLogicalName();
    }

    public String getConnectionSpecificLongDescription(Config config) {
        return getLongDescription(config);
    }

    public Collection<CorrelationValueProvider> getCorrelationValueProviders() {
        return Collections.emptyList();
    }

    public void mapPubToSub(Message source, Config target) {
    }

    public void mapPubToMonitor(Message source, Config target) {
    }

    public void mapSubToPub(Config source, Message target) {
    }

    public MessageHeaderReuseTransformer getTransformer() {
        return null;
    }
}
