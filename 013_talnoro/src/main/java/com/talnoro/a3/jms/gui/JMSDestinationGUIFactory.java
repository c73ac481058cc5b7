/*
 * Sets up the JMS GUI factory for the generic "Destination" type, offering only the "JMS
 * Destination" template.
 */
package com.talnoro.a3.jms.gui;

public class JMSDestinationGUIFactory extends JMSGUIFactory {
	private static final String SUPPORTED_TEMPLATES[] = new String[] { "JMS Destination" };


	public JMSDestinationGUIFactory(JMSPaneFactory factory) {
		super (factory);
	}

	public String getDestinationType() {
		return "Destination";
	}

	public String [] getSupportedTemplateTypes() {
		return SUPPORTED_TEMPLATES;
	}
}
