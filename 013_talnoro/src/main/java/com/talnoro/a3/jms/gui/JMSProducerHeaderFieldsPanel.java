package com.talnoro.a3.jms.gui;

import com.talnoro.a3.jms.utils.JMSDestinationType;
import com.talnoro.a3.jms.utils.JMSMessageManager;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.NonFocusableLabel;

import javax.swing.JLabel;

/**
 * Displays the JMS header fields for a producer and allows the fields to be edited.
 *
 */
public class JMSProducerHeaderFieldsPanel extends JMSHeaderFieldsPanel {

	/**
	 * buildPanel runs only after the superclass constructor, so state set up there is ready when
	 * buildDestinationItems is called back.
	 */
	public JMSProducerHeaderFieldsPanel(JMSMessageManager messageManager, String templateType, TagSupport tagSupport, String destinationType, boolean requiresDestinationType) {
		super(messageManager, templateType, tagSupport, destinationType, requiresDestinationType);
		
		buildPanel();
	}

	@Override
	protected void buildDestinationItems(){
		
		// don't allow the text to be highlighted
		add(new NonFocusableLabel(JMSDestinationType.externalise(getDestinationType())), "0,0");
		
		// With the type shown, the name field takes column 2 and the selector spans columns 6 to
		// 10; otherwise the name field spans columns 2 to 10 alone.
		if (isShowDestinationType()) {
			add(getJtfDestinationName(), "2,0");
			add(new JLabel(GHMessages.JMSProducerHeaderFieldsPanel_destinationType), "4,0");
			add(getJcbTypeSelection(), "6,0,10,0");
		} else {
			add(getJtfDestinationName(), "2,0,10,0");
		}
	}
}
