/*
 * Stand-in for the host's transport template: the kind of transport a plug-in offers. It creates
 * transports from their saved Config, describes them and maps between a published message's
 * header and a subscriber's or monitor's settings. Plug-ins register templates on
 * EXTENSION_POINT_ID.
 */
package com.talnoro.a3.a3core;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.AbstractMessageHeaderReuseTransformer;
import com.talnoro.config.Config;
import com.talnoro.utils.throwable.GHException;

import java.util.Collection;
import java.util.Iterator;

public interface TransportTemplate {

    Class<TransportTemplate> EXTENSION_POINT_ID = TransportTemplate.class;

    /** What a transport of this kind can do. */
    enum Feature {
        REQUEST_REPLY, CONSUMER, PRODUCER, PUBLISH_TO_DOCKER, DURABLE
    }

    /** Gives the value in a message header that a reply is matched to its request by. */
    interface CorrelationValueProvider {
        Object getCorrelationValue(boolean initial, MessageFieldNode header);
    }

    String getName();

    Transport create(Config config) throws GHException;

    boolean isSupported(Feature feature);

    Iterator<String> getCompiledType();

    String getIconURL();

    String getTransportSchema();

    TransportSettings getSettings(Feature feature, Object settings, Transport transport);

    String getShortDescription(Config config);

    String getLongDescription(Config config);

    String getConnectionSpecificLongDescription(Config config);

    Collection<CorrelationValueProvider> getCorrelationValueProviders();

    /** Fills a subscriber's settings from a published message's header. */
    void mapPubToSub(Message source, Config target);

    void mapPubToMonitor(Message source, Config target);

    /** Fills a message header from a subscriber's settings. */
    void mapSubToPub(Config source, Message target);

    AbstractMessageHeaderReuseTransformer getTransformer();
}
