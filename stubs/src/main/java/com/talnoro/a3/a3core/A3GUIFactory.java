/*
 * Stand-in for the host's GUI factory of a kind of transport: the panes that edit its settings,
 * consumers and producers. Plug-ins register factories on EXTENSION_POINT_ID.
 */
package com.talnoro.a3.a3core;

import com.talnoro.tags.TagSupport;

public abstract class A3GUIFactory {

    public static final Class<A3GUIFactory> EXTENSION_POINT_ID = A3GUIFactory.class;

    /** The names of the transport templates the factory serves. */
    public abstract String[] getSupportedTemplateTypes();

    public abstract A3GUIPane getTransportConfigPane(TagSupport tagSupport);

    public abstract A3GUIPane getConsumerPane(Transport transport, TagSupport tagSupport);

    public abstract A3GUIPane getProducerPane(Transport transport, TagSupport tagSupport);
}
