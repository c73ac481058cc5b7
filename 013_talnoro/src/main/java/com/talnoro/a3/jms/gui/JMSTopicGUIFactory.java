/*
 * Topic flavour of the JMS GUI factory: destination type "Topic" and the single template type "JMS
 * Topic".
 */
package com.talnoro.a3.jms.gui;

public class JMSTopicGUIFactory extends JMSGUIFactory {
	
	private static final String[] SUPPORTED_TEMPLATES = { "JMS Topic" }; //$NON-NLS-1$

	public JMSTopicGUIFactory(JMSPaneFactory paneFactory) {
		super(paneFactory);
	}

	@Override
	public String getDestinationType() {
		return "Topic"; //$NON-NLS-1$
	}

	public String[] getSupportedTemplateTypes(){
		return SUPPORTED_TEMPLATES;
	}
}
