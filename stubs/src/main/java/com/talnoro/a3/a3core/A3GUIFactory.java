/*
 * Stand-in for the host's GUI factory of a kind of transport: the panes that edit its settings,
 * consumers, producers and replies. Plug-ins register factories on EXTENSION_POINT_ID.
 */
package com.talnoro.a3.a3core;

import com.talnoro.tags.TagSupport;

public abstract class A3GUIFactory {

    public static final Class<A3GUIFactory> EXTENSION_POINT_ID = A3GUIFactory.class;

    /** The transport template names (TransportTemplate.getName) this factory serves. */
    public abstract String[] getSupportedTemplateTypes();

    public abstract A3GUIPane getTransportConfigPane(TagSupport tagSupport);

    public abstract A3GUIPane getConsumerPane(Transport transport, TagSupport tagSupport);

    public abstract A3GUIPane getProducerPane(Transport transport, TagSupport tagSupport);

    /** The pane for a stub's consumer: by default the consumer's. */
    public A3GUIPane getStubConsumerPane(Transport transport, TagSupport tagSupport) {
        return getConsumerPane(transport, tagSupport);
    }

    /** The pane for a received reply: by default the consumer's. */
    public A3GUIPane getReceiveReplyPanel(Transport transport, TagSupport tagSupport) {
        return getConsumerPane(transport, tagSupport);
    }

    /** The pane for a reply: by default the producer's. */
    public A3GUIPane getSendReplyPanel(Transport transport, TagSupport tagSupport) {
        return getProducerPane(transport, tagSupport);
    }

    /** The pane for a request sent: by default the producer's. */
    public A3GUIPane getSendRequestPane(Transport transport, TagSupport tagSupport) {
        return getProducerPane(transport, tagSupport);
    }

    /** The pane for a response: by default the producer's. */
    public A3GUIPane getResponsePane(Transport transport, TagSupport tagSupport) {
        return getProducerPane(transport, tagSupport);
    }
}
