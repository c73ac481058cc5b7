/*
 * Ties the Sonic topic transport template to its editor. It claims templates by display name and
 * answers configuration requests with a new SonicTransportConfigPanel, leaving the other JMS
 * panels to the parent factory.
 */
package com.talnoro.a3.jms.sonic;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.jms.gui.JMSPaneFactory;
import com.talnoro.a3.jms.gui.JMSTopicGUIFactory;
import com.talnoro.tags.TagSupport;

/**
 * Creates a GUI for SonicMQ Topic Transport.
 *
 */
public class SonicTopicGUIFactory extends JMSTopicGUIFactory {

    /**
     * This entry equals the string returned by SonicTopicTransportTemplate.getName().
     */
    private static final String[] SUPPORTED_TEMPLATES = {
        "SonicMQ JMS Topic Transport"
    };
    /**
     * Creates an instance of this factory
     *
     * @param factory
     *            the factory used to create the generic JMS panels.
     */
    public SonicTopicGUIFactory(JMSPaneFactory factory) {
        super(factory);
    }

    @Override
    public String[] getSupportedTemplateTypes() {
        return SUPPORTED_TEMPLATES;
    }

    @Override
    public A3GUIPane getTransportConfigPane(TagSupport ts) {
        return new SonicTransportConfigPanel(ts);
    }

}
