/*
 * Stand-in for the host's transport template base class: the header mappings add nothing of their
 * own, there are no correlation values and no header transformer.
 */
package com.talnoro.a3.a3core;

import com.talnoro.a3.a3utils.extensions.messagereusetransformers.AbstractMessageHeaderReuseTransformer;
import com.talnoro.config.Config;

import java.util.Collection;
import java.util.Collections;

public abstract class BaseTransportTemplate implements TransportTemplate {

    @Override
    public Collection<CorrelationValueProvider> getCorrelationValueProviders() {
        return Collections.emptyList();
    }

    @Override
    public String getConnectionSpecificLongDescription(Config config) {
        return getLongDescription(config);
    }

    @Override
    public void mapPubToSub(Message source, Config target) {
    }

    @Override
    public void mapPubToMonitor(Message source, Config target) {
    }

    @Override
    public void mapSubToPub(Config source, Message target) {
    }

    @Override
    public AbstractMessageHeaderReuseTransformer getTransformer() {
        return null;
    }
}
