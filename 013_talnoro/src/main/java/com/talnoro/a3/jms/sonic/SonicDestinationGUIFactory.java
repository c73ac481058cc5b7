/*
 * Supplies the transport configuration pane for the SonicMQ destination transport, building a new
 * SonicTransportConfigPanel for the given tag support on every request.
 */
package com.talnoro.a3.jms.sonic;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.jms.gui.JMSDestinationGUIFactory;
import com.talnoro.a3.jms.gui.JMSPaneFactory;
import com.talnoro.tags.TagSupport;

public class SonicDestinationGUIFactory extends JMSDestinationGUIFactory {

    /**
     * Same text that SonicDestinationTransportTemplate.getName() returns; the array itself is
     * handed out, so every caller gets the same instance.
     */
    private static final String[] SUPPORTED_TEMPLATES = new String[] {
        "SonicMQ JMS Destination Transport"
    };
    
    public SonicDestinationGUIFactory(JMSPaneFactory factory) {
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
