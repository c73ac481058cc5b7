/*
 * Stand-in for the host's conversion of an editable message tree into message fields.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.type.NativeTypes;

public final class MessageFieldConversionUtils {

    private MessageFieldConversionUtils() {
    }

    /** The node as a field: a node with children holds a message of their fields. */
    public static MessageField createMessageField(MessageFieldNode node) {
        if (node.getChildren().isEmpty()) {
            return new MessageField(node.getName(), node.getExpression(), node.getType());
        }
        DefaultMessage message = new DefaultMessage();
        for (MessageFieldNode child : node.getChildren()) {
            message.add(createMessageField(child));
        }
        return new MessageField(node.getName(), message, NativeTypes.MESSAGE.getType());
    }
}
