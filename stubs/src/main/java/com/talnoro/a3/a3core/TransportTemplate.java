/*
 * Stand-in for the host's transport template: the kind of transport a plug-in offers. It creates
 * transports from their saved Config, describes them and maps between a published message's header
 * and a subscriber's settings. Plug-ins register templates on EXTENSION_POINT_ID.
 */
package com.talnoro.a3.a3core;

import com.talnoro.config.Config;
import com.talnoro.utils.throwable.GHException;

import java.util.Iterator;

public interface TransportTemplate {

    Class<TransportTemplate> EXTENSION_POINT_ID = TransportTemplate.class;

    /** What a transport of this kind can do. */
    enum Feature {
        REQUEST_REPLY, CONSUMER, PRODUCER
    }

    String getName();

    Transport create(Config config) throws GHException;

    boolean isSupported(Feature feature);

    /** The class names of the compiled forms its messages take. */
    Iterator<String> getCompiledType();

    String getIconURL();

    String getTransportSchema();

    TransportSettings getSettings(Feature feature, Object settings, Transport transport);

    String getTransportDescription();

    String getShortDescription(Config config);

    String getLongDescription(Config config);

    /** The name of the logical resource (the service) a transport of this kind stands for. */
    String getLogicalName();

    String getLogicalTransportDescription();

    /** The name of the physical resource (the server) a transport of this kind connects to. */
    String getPhysicalName();

    /** Fills a subscriber's settings from a published message's header. */
    void mapPubToSub(Message source, Config target);

    /** Fills a message header from a subscriber's settings. */
    void mapSubToPub(Config source, Message target);
}
