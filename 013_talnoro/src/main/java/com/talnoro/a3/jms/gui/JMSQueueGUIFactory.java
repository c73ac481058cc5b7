/*
 * Queue flavour of the JMS GUI factory: destination type "Queue" and the single template type "JMS
 * Queue".
 */
package com.talnoro.a3.jms.gui;

public class JMSQueueGUIFactory extends JMSGUIFactory {

	private static final String[] SUPPORTED_TEMPLATES = { "JMS Queue" }; //$NON-NLS-1$

	public JMSQueueGUIFactory(JMSPaneFactory paneFactory) {
		super(paneFactory);
	}
	
	@Override
	public String getDestinationType() {
		return "Queue";  //$NON-NLS-1$
	}

	public String[] getSupportedTemplateTypes(){
		return SUPPORTED_TEMPLATES;
	}
}
