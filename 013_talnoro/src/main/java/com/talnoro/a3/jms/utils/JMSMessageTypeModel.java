/*
 * Builds a message type model listing every JMS message type registered for one template type, and
 * preselects the text message type when it is among them.
 */
package com.talnoro.a3.jms.utils;

import com.talnoro.a3.messagetype.AbstractMessageTypeModel;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.MessageTypeModel;

public class JMSMessageTypeModel extends AbstractMessageTypeModel {

    public static MessageTypeModel createModel(String templateType) {
        return new JMSMessageTypeModel(templateType);
    }

    private JMSMessageTypeModel(final String templateType) {
        JMSMessageManager manager = JMSMessageManager.getMessageManager();
        MessageType defaultMessageType = null;
        for (String id : manager.getMessageTypeIDs(templateType)) {
            MessageType messageType = manager.getMessageType(id);
            addMessageType(messageType);
            // Selection falls to the last listed type whose id is javax.jms.TextMessage; if none
            // matches, nothing is selected.
            if ("javax.jms.TextMessage".equals(messageType.getID())) {
                defaultMessageType = messageType;
            }
        }
        
        if (defaultMessageType != null) {
            setSelected(defaultMessageType);
        }
    }
}
