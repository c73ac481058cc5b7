/*
 * Stand-in for the host's conversion between an editable message tree and message fields.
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
            return new MessageField(node.getName(), node.getValue(), node.getType());
        }
        DefaultMessage message = new DefaultMessage();
        for (MessageFieldNode child : node.getChildren()) {
            message.add(createMessageField(child));
        }
        return new MessageField(node.getName(), message, NativeTypes.MESSAGE.getType());
    }

    /** The field as the root node of an editable (publisher's) tree. */
    public static MessageFieldNode createMessageFieldNode(MessageField field) {
        DefaultMessage holder = new DefaultMessage();
        holder.add(field);
        return new MessageFieldNode(holder, field, true);
    }
}
