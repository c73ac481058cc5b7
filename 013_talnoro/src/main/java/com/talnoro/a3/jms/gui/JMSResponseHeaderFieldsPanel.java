package com.talnoro.a3.jms.gui;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.jms.utils.JMSMessageHeaders;
import com.talnoro.a3.jms.utils.JMSMessageManager;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.NonFocusableLabel;

import java.awt.Color;

import javax.swing.JTextField;

/**
 * Displays the JMS header fields for a response message and allows the fields to be edited.
 *
 */

public class JMSResponseHeaderFieldsPanel extends JMSHeaderFieldsPanel {

	/**
	 * May be null; then no destination row is added.
	 */
	private Message m_receivedMessageHeader;

	public JMSResponseHeaderFieldsPanel(JMSMessageManager messageManager, String templateType, TagSupport tagSupport, String destinationType, boolean requiresDestinationType, Message receivedMessageHeader) {
		super(messageManager, templateType, tagSupport, destinationType, requiresDestinationType);
		m_receivedMessageHeader = receivedMessageHeader;
		
		buildPanel();
	}
	
	@Override
	protected void buildDestinationItems(){
		// Without a received header the destination row stays empty.
		if (m_receivedMessageHeader != null) {
			// Any failure reading the headers leaves the reply-to row out rather than raising an
			// error.
			try {
				JMSMessageHeaders headers = new JMSMessageHeaders(m_receivedMessageHeader);
	
				JTextField jtfReplyTo = new JTextField();
				// Read-only and in the panel background so it looks like a label: the reply-to
				// comes from the received message and cannot be edited.
				jtfReplyTo.setEditable(false);
				jtfReplyTo.setForeground(Color.blue);
				jtfReplyTo.setBackground(getBackground());
	
				jtfReplyTo.setText(headers.getReplyDestinationName());
			
				// don't allow the text to be highlighted
				add(new NonFocusableLabel(GHMessages.JMSResponseHeaderFieldsPanel_replyTo), "0,0");
				add(jtfReplyTo, "2,0,10,0");
			} catch (Exception e) {
				// just don't fill in the field - we don't want to bother the user with this 						
			}
		}
	}
}
