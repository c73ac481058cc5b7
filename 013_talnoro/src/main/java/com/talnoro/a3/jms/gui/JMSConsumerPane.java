/*
 * Adds a message-type combo box to a consumer pane and reports the selected type through
 * fireMessageTypeSelected from the superclass. The combo box is created on first access and
 * registers this pane as its item listener. As a result, picking an item, loading a message, or
 * restoring state with no saved type each announce the current type. saveState writes the selected
 * type's ID under the "MessageType" key, and restoreState applies it again.
 */
package com.talnoro.a3.jms.gui;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.jms.utils.JMSUtils;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.MessageTypeComboBox;
import com.talnoro.config.Config;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.NonFocusableLabel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

public class JMSConsumerPane extends AbstractConsumerPane implements ItemListener {

    private MessageTypeComboBox m_messageTypeComboBox;
    private final String m_templateType;

    /**
     * @param destinationType the destination type name.
     */
    public JMSConsumerPane(String destinationType, boolean showType, TagSupport ts, String templateType, boolean supportsDurableSubscription) {
        super(destinationType, showType, ts, supportsDurableSubscription);
        m_templateType = templateType;
        // buildPanel runs only after m_templateType is assigned, so anything it builds from
        // getTemplateType sees the real value rather than null.
        buildPanel();
    }

    /**
     * formatterId is not consulted; every call returns the same combo box.
     */
    public MessageTypeComboBox getMessageTypeComboBox(String formatterId) {
        return getMessageTypeComboBox();
    }

    protected void buildSecondRow() {
        JPanel consumerPanel = getConsumerPanel();
        consumerPanel.add(createFilterNameLabel(), "0,2");
        consumerPanel.add(getFilterText(), "2,2,6,2");
    }

    protected NonFocusableLabel createMessageTypeLabel() {
        return new NonFocusableLabel(GHMessages.JMSConsumerPane_msgType);
    }

    private MessageTypeComboBox getMessageTypeComboBox() {
        if (m_messageTypeComboBox == null) {
            // The combo box is built from the template type on first call. This pane is its item
            // listener, so each SELECTED change fires a type-selected event.
            m_messageTypeComboBox = JMSUtils.createComboBox(getTemplateType());
            m_messageTypeComboBox.addItemListener(this);
        }
        return m_messageTypeComboBox;
    }

    public String getTemplateType() {
        return m_templateType;
    }

    public void setListeners(ListenerFactory factory) {
        super.setListeners(factory);
        
        // The factory's listener is added alongside this pane's own listener, not in place of it.
        getMessageTypeComboBox().addItemListener(factory.createItemListener());
    }

    public void setEnabled(boolean enable) {
        super.setEnabled(enable);

        getMessageTypeComboBox().setEnabled(enable);
    }

    public void setMessage(Message message) {
        super.setMessage(message);
        // Listeners are told the current type even when loading the message left the combo
        // selection unchanged.
        fireTypeSelected();
    }

    public void saveState(Config config) {
        super.saveState(config);

        config.set("MessageType", getMessageTypeID());
    }

    public void restoreState(Config config) {
        super.restoreState(config);
        String messageType =  config.getString("MessageType");
        // With no saved type, listeners are still notified of the current selection; otherwise the
        // saved ID is applied to the combo box.
        if (messageType != null) {
            setMessageType(messageType);
        } else {
            fireTypeSelected();
        }
    }

    public MessageType getMessageType() {
        return (MessageType) getMessageTypeComboBox().getSelectedItem();
    }
    
    public String getMessageTypeID() {
        MessageType messageType = getMessageType();
        // Returns null when nothing is selected.
        return messageType != null ? messageType.getID() : null;
    }
    
    /**
     * Sets the message type to use for the consumer.
     * 
     * @param id the ID of the message type to use.
     */
    public void setMessageType(String id) {
        getMessageTypeComboBox().setSelectedMessageType(id);
    }
    
    public void itemStateChanged(ItemEvent e) {
        // Only SELECTED is handled, so the DESELECTED event Swing sends for the old item does not
        // fire a second notification.
        if (e.getStateChange() == ItemEvent.SELECTED)  {
            fireTypeSelected();
        }
    }

    private void fireTypeSelected() {
        fireMessageTypeSelected(getMessageType());
    }

}
