/*
 * Stand-in for the host's message type combo box: shows display names, selects by id.
 */
package com.talnoro.a3.messagetype;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

public class MessageTypeComboBox extends JComboBox<MessageType> {

    public MessageTypeComboBox(MessageTypeModel model) {
        super(model);
        setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
                return super.getListCellRendererComponent(list, value instanceof MessageType ? ((MessageType) value).getDisplayName() : value,
                        index, selected, focus);
            }
        });
    }

    /** Selects the type with that id; an unknown id leaves the selection as it is. */
    public void setSelectedMessageType(String id) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemAt(i).getID().equals(id)) {
                setSelectedIndex(i);
                return;
            }
        }
    }
}
