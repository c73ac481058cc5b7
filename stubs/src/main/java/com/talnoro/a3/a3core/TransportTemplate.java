/*
 * Stand-in for the host's transport template: a kind of transport, its names and features, and
 * the factory of transports from a saved Config. Templates are extensions on EXTENSION_POINT_ID.
 */
package com.talnoro.a3.a3core;

import com.talnoro.config.Config;
import com.talnoro.utils.throwable.GHException;

import java.util.Iterator;

public interface TransportTemplate {

    Class<TransportTemplate> EXTENSION_POINT_ID = TransportTemplate.class;

    enum Feature { SERVER, REQUEST_REPLY, CONSUMER, PRODUCER, SESSION_BASED, PUBLISH_TO_DOCKER, DURABLE }

    /** Changes a recorded message's header before it is reused (for example drops fields). */
    interface MessageHeaderReuseTransformer {

        /** publisher: whether header is a publisher's (sent) rather than a subscriber's. */
        void transform(Message header, boolean publisher);
    }

    String getName();

    String getIconURL();

    String getTransportDescription();

    String getPhysicalName();

    String getPhysicalNameNewText();

    String getLogicalName();

    String getLogicalNameNewText();

    String getLogicalTransportDescription();

    Iterator<String> getCompiledType();

    boolean isSupported(Feature feature);

    String getTransportSchema();

    Transport create(Config config) throws GHException;

    TransportSettings getSettings(Feature feature, Object settings, Transport transport);

    String getShortDescription(Config config);

    String getLongDescription(Config config);

    MessageHeaderReuseTransformer getTransformer();
}
