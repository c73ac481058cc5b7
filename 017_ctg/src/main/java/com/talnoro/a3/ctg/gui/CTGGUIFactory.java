package com.talnoro.a3.ctg.gui;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.tags.TagSupport;

/**
 * Abstract factory to create the swing gui associated with a particular transport type
 */
public class CTGGUIFactory extends A3GUIFactory {
    /**
     * The only template type this factory offers; the string is used as a resource bundle name, so
     * it must match an existing bundle.
     */
    private static final String[] SUPPORTED_TEMPLATES = { "IBM CICS Transaction Gateway" };

    /**
     * Get the list of factories with which I work.  This can return null to use
     * the default templates
     * <p>
     * The strings returns will be usd with
     * {@link java.util.ResourceBundle#getBundle(java.lang.String)}
     *
     * @return an array of strings if a factory can provide a set of templates
     *         to use.
     */
    public String[] getSupportedTemplateTypes() {
        return SUPPORTED_TEMPLATES;
    }

    /**
     * Get the Pane used to configure a consumer action for the CICS Transaction Gateway transport
     * @param t - The Transport associated with this Pane
     * @param ts - The TagSupport associated with this Pane
     * @return - The A3GUIPane associated with the given Transport
     */
    public A3GUIPane getConsumerPane(Transport t, TagSupport ts) {
        // The transport argument is not used; every consumer pane is built from the tag support
        // alone, and the same holds for the other panes below.
        return new CTGConsumerConfigPane(ts);
    }
    /**
     * Get the Pane used to configure a producer action for the CICS Transaction Gateway transport
     * @param t - The Transport associated with this Pane
     * @param ts - The TagSupport associated with this Pane
     * @return - The A3GUIPane associated with the given Transport
     */
    public A3GUIPane getProducerPane(Transport t, TagSupport ts) {
        return new CTGProducerConfigPane(ts);
    }
    /**
     * Get the Pane used to configure a send reply action for the CICS Transaction Gateway transport
     * @param t - The Transport associated with this Pane
     * @param ts - The TagSupport associated with this Pane
     * @return - The A3GUIPane associated with the given Transport
     */
    public A3GUIPane getSendReplyPanel(Transport t, TagSupport ts) {
        return new CTGSendReplyConfigPane(ts);
    }

    /**
     * Get the Pane used to configure the CICS Transaction Gateway transport itself, rather the the
     * the producer or consumer actions.
     * @param ts - The TagSupport associated with this Pane
     * @return - The A3GUIPane used to configure the transport
     */
    public A3GUIPane getTransportConfigPane(TagSupport ts) {
        // Configures the transport as a whole, rather than a single consumer, producer or reply
        // action.
        return new CTGTransportConfigPane(ts);
    }
}
