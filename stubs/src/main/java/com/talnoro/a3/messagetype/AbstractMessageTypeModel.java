/*
 * Stand-in for the host's message type list model base class.
 */
package com.talnoro.a3.messagetype;

import javax.swing.DefaultComboBoxModel;

public abstract class AbstractMessageTypeModel extends DefaultComboBoxModel<MessageType> implements MessageTypeModel {

    protected void addMessageType(MessageType type) {
        addElement(type);
    }

    protected void setSelected(MessageType type) {
        setSelectedItem(type);
    }
}
