/*
 * Supplies the configuration pane for the SonicMQ queue transport, claiming only the template
 * "SonicMQ JMS Queue Transport" and returning a new SonicTransportConfigPanel per request; the
 * same array instance is handed to every caller.
 */
package com.talnoro.a3.jms.sonic;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.jms.gui.JMSPaneFactory;
import com.talnoro.a3.jms.gui.JMSQueueGUIFactory;
import com.talnoro.tags.TagSupport;

public class SonicQueueGUIFactory extends JMSQueueGUIFactory {
	
	private static final String[] SUPPORTED_TEMPLATES = new String[] {
		"SonicMQ JMS Queue Transport" 
	};
	
	public SonicQueueGUIFactory(JMSPaneFactory factory) {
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
