/*
 * Supplies the Swing panes for the email transport: one for the transport settings and one each
 * for consumer and producer configuration, all built around the given TagSupport. The template
 * type "Email" matches the name EmailTransportTemplate reports.
 */
package com.talnoro.a3.email.gui;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.email.gui.panes.EmailConfigPane;
import com.talnoro.a3.email.gui.panes.EmailConsumerConfigPane;
import com.talnoro.a3.email.gui.panes.EmailProducerConfigPane;
import com.talnoro.tags.TagSupport;

public class EmailGUIFactory extends A3GUIFactory {

    /**
     * The same array instance is returned on every call, so callers must not modify it.
     */
    private static final String[] SUPPORTED_TEMPLATES = (new String[] { "Email" }); //$NON-NLS-1$

    @Override
    public A3GUIPane getConsumerPane(Transport transport, TagSupport tagSupport) {
        // The transport argument is ignored and a new pane is built on each call, as in the
        // producer method below.
        return new EmailConsumerConfigPane(tagSupport);
    }

    @Override
    public A3GUIPane getProducerPane(Transport transport, TagSupport tagSupport) {
        return new EmailProducerConfigPane(tagSupport);
    }

    @Override
    public String[] getSupportedTemplateTypes() {
        return SUPPORTED_TEMPLATES;
    }

    @Override
    public A3GUIPane getTransportConfigPane(TagSupport tagSupport) {
        return new EmailConfigPane(tagSupport);
    }

    @Override
    public String toString() {
        return "EmailGUIFactory"; //$NON-NLS-1$
    }
}
