/*
 * Offers a message-type combo box for a received reply and announces the selected type through
 * fireMessageTypeSelected. It does so when the selection changes, when a message is set, and when
 * state is restored without a saved type. The combo box and main panel are created lazily on first
 * use, so callers go through the getters rather than the fields. The chosen type's ID is stored
 * under the "MessageType" config key, which restoreState reads back.
 */
package com.talnoro.a3.jms.gui;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.jms.utils.JMSUtils;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.MessageTypeComboBox;
import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.MapChangeListener;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class JMSReceiveReplyPane extends A3GUIPane implements ItemListener {
	
	private JPanel m_jpMain;
	private final String m_templateType;
	private MessageTypeComboBox m_messageTypeComboBox;
	
	public JMSReceiveReplyPane(TagSupport tagSupport, String templateType){
		super(tagSupport);
		m_templateType = templateType;
		buildPanel();
	}
	
	/**
	 * Three columns: a preferred-width cell, a 5-pixel gap, another preferred-width cell, then a
	 * filler that takes the remaining width, all in one row.
	 */
	protected void buildPanel() {	        
		//
		// Set up a consistent layout
		//
        double[][] size = {
                {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL},    // Columns
                {TableLayout.PREFERRED},                                                // Rows
        };
		
	    JPanel panel = getJpMain();
	    panel.setLayout(new TableLayout(size));
	    panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	}
	
	public MessageTypeComboBox getMessageTypeComboBox(String formatterId) {
		return X_getMessageTypeComboBox();
	}
	
	protected JPanel getJpMain() {
		if ( m_jpMain  == null ) {
			m_jpMain = new JPanel();
		}
		return m_jpMain;
	}
	
	private MessageTypeComboBox X_getMessageTypeComboBox() {
		if ( m_messageTypeComboBox == null ) {
			m_messageTypeComboBox = JMSUtils.createComboBox(getTemplateType());
			// Registering this pane as a listener routes user selections to itemStateChanged and
			// then on to the message-type listeners.
			m_messageTypeComboBox.addItemListener(this);
		}
		return m_messageTypeComboBox;
	}

	protected String getTemplateType() {
		return m_templateType;
	}
	
	public void onChanged(MapChangeListener.Change change) {
		
	}

	public void setListeners(ListenerFactory listenerFactory) {
		X_getMessageTypeComboBox().addItemListener(listenerFactory.createItemListener());
	}
	
	public void setEnabled(boolean b) {
		X_getMessageTypeComboBox().setEnabled(b);
	}
	
	public void setMessage(Message message) {
		X_fireTypeSelected();
	}
	
	public void getMessage(Message message) {
		
	}
	
	public void saveState(Config config) {
 		config.set("MessageType", getMessageTypeID());
	}
	
	public void restoreState(Config config) {
		String messageType = config.getString("MessageType");
		if (messageType != null) {
			setMessageType(messageType);
		} else {
			// When no type was saved, the current selection is announced directly, so listeners
			// still learn the initial type.
			X_fireTypeSelected();
		}
	}
	
	public MessageType getMessageType() {
		return (MessageType) X_getMessageTypeComboBox().getSelectedItem();
	}
	
	public String getMessageTypeID() {
		MessageType messageType = getMessageType();
		
		// Null when nothing is selected; saveState then passes null to the config.
		return messageType != null ? messageType.getID() : null;
	}
	    
	public void setMessageType(String id) {
		X_getMessageTypeComboBox().setSelectedMessageType(id);
	}

	  @Override
	  public void itemStateChanged(ItemEvent e) {
		    // A combo box change fires DESELECTED for the old item and SELECTED for the new one,
		    // so this filter keeps it to one announcement per change.
		    if (e.getStateChange() == ItemEvent.SELECTED) {
		      X_fireTypeSelected();
		    }
	  }
	  
	  private void X_fireTypeSelected() {
		fireMessageTypeSelected(getMessageType());
	  }
}
