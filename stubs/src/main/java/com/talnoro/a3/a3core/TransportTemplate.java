/*
 * Stand-in for the host's transport template: the kind of transport a plug-in offers, its names
 * and features. It creates transports from their saved Config, describes them, maps between a
 * published message's header and a subscriber's or monitor's settings, and gives the transformer
 * of a recorded header for reuse. Plug-ins register templates on EXTENSION_POINT_ID.
 */
package com.talnoro.a3.a3core;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.Config;
import com.talnoro.utils.throwable.GHException;

import java.util.Collection;
import java.util.Iterator;

public interface TransportTemplate {

    Class<TransportTemplate> EXTENSION_POINT_ID = TransportTemplate.class;

    /** What a transport of this kind can do. */
    enum Feature {
        SERVER, REQUEST_REPLY, CONSUMER, PRODUCER, SESSION_BASED, PUBLISH_TO_DOCKER, DURABLE
    }

    /** Gives the value in a message header that a reply is matched to its request by. */
    interface CorrelationValueProvider {
        Object getCorrelationValue(boolean initial, MessageFieldNode header);
    }

    /** Changes a recorded message's header before it is reused (for example drops fields). */
    interface MessageHeaderReuseTransformer {

        /** publisher: whether header is a publisher's (sent) rather than a subscriber's. */
        void transform(Message header, boolean publisher);
    }

    /** The older API's header/settings mappings of a template. */
    interface TransportMapperUtils {
        void mapPubToSub(Message source, Config target);

        void mapPubToMonitor(Message source, Config target);

        void mapSubToPub(Config source, Message target);

        // For 014's integration server a default: the newer form of this API has
        // setConsumerType instead.
        default void updateSubscriberSettingsConfig(Config config, boolean enabledThroughGUI) {
        }

        // Members added for 014's integration server: the newer form of this API.
        default void setConsumerType(Config config, boolean isWatch) {
        }

        default void mapPubToSub(com.talnoro.a3.a3utils.MessageFieldNode source, Config target) {
        }
    }

    String getName();

    String getIconURL();

    String getTransportDescription();

    String getPhysicalName();

    /** (Defaults for templates of the older API, which lacks the *NewText names.) */
    default String getPhysicalNameNewText() {
        return getPhysicalName();
    }

    String getLogicalName();

    default String getLogicalNameNewText() {
        return getLogicalName();
    }

    String getLogicalTransportDescription();

    Iterator<String> getCompiledType();

    boolean isSupported(Feature feature);

    String getTransportSchema();

    Transport create(Config config) throws GHException;

    TransportSettings getSettings(Feature feature, Object settings, Transport transport);

    String getShortDescription(Config config);

    String getLongDescription(Config config);

    default String getConnectionSpecificLongDescription(Config config) {
        return getLongDescription(config);
    }

    default Collection<CorrelationValueProvider> getCorrelationValueProviders() {
        return java.util.Collections.emptyList();
    }

    /** Fills a subscriber's settings from a published message's header. */
    void mapPubToSub(Message source, Config target);

    void mapPubToMonitor(Message source, Config target);

    /** Fills a message header from a subscriber's settings. */
    void mapSubToPub(Config source, Message target);

    /** null: headers are reused as recorded. */
    default MessageHeaderReuseTransformer getTransformer() {
        return null;
    }
}
