/*
 * Stand-in for the host's editable message tree node: a field (a name, an expression and its
 * type), the message (header or body) that holds it, and whether that message is a publisher's
 * (sent) or a subscriber's (expected). A field holding a message has that message's fields as
 * children.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageFieldNode {

    private final Message parent;
    private final MessageField field;
    private final boolean publisher;

    public MessageFieldNode(Message parent, MessageField field, boolean publisher) {
        this.parent = parent;
        this.field = field;
        this.publisher = publisher;
    }

    public MessageField getField() {
        return field;
    }

    public boolean isPublisher() {
        return publisher;
    }

    public String getName() {
        return field.getName();
    }

    public void setName(String name) {
        field.setName(name);
    }

    /** The field's value as text (a byte array as hex), or null. */
    public String getExpression() {
        Object value = field.getValue();
        if (value instanceof byte[]) {
            StringBuilder hex = new StringBuilder();
            for (byte b : (byte[]) value) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        }
        return value == null ? null : String.valueOf(value);
    }

    private MessageFieldNode m_parentNode;

    /** The node of the field holding this node's message (for a top-level field, a node over the message). */
    public MessageFieldNode getParent() {
        if (m_parentNode == null && parent != null) {
            m_parentNode = new MessageFieldNode(null, new MessageField(null, parent), publisher);
        }
        return m_parentNode;
    }

    /** Where the field is in its message (0 the first), or -1. */
    public int getIndex() {
        int i = 0;
        for (MessageField f : parent) {
            if (f == field) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /** A new unnamed node beside this one, not yet in the message (see addChild). */
    public MessageFieldNode createNewNode() {
        return new MessageFieldNode(parent, new MessageField(), publisher);
    }

    /** Puts the child's field into this node's message at the index. */
    public void addChild(MessageFieldNode child, int index) {
        field.getMessageValue().add(index, child.getField());
        child.m_parentNode = this;
    }

    public void setExpression(Object expression, int type) {
        field.setValue(expression, type);
    }

    public int getType() {
        return field.getType();
    }

    /** The nodes of the fields of the message this field holds; none where it holds no message. */
    public List<MessageFieldNode> getChildren() {
        List<MessageFieldNode> children = new ArrayList<>();
        if (field.containsMessage()) {
            for (MessageField child : field.getMessageValue()) {
                MessageFieldNode node = new MessageFieldNode(field.getMessageValue(), child, publisher);
                node.m_parentNode = this;
                children.add(node);
            }
        }
        return children;
    }

    public int getChildCount() {
        return getChildren().size();
    }

    public MessageFieldNode getChild(int index) {
        return getChildren().get(index);
    }

    /** Takes the field out of its message. */
    public void remove() {
        for (Iterator<MessageField> it = parent.iterator(); it.hasNext();) {
            if (it.next() == field) {
                it.remove();
            }
        }
    }

    /** The field's value. */
    public Object getValue() {
        return field.getValue();
    }

    /** The children, not to be changed. */
    public List<MessageFieldNode> getChildrenRO() {
        return java.util.Collections.unmodifiableList(getChildren());
    }

    // Members added for 014's integration server: nodes built in code.

    public void setExpression(Object expression, com.talnoro.type.Type type) {
        field.setValue(expression, type.getNativeType().getType());
    }

    public void setValue(Object value, com.talnoro.type.Type type) {
        field.setValue(value, type.getNativeType().getType());
    }

    /** Adds the child's field to the message this field holds. */
    public void addChild(MessageFieldNode child) {
        field.getMessageValue().add(child.getField());
    }
}
