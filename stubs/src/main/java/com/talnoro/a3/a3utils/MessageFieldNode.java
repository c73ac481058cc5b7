/*
 * Stand-in for the host's message field node: a field, the message (header or body) that holds it,
 * and whether that message is a publisher's (sent) or a subscriber's (expected).
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;

import java.util.Iterator;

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

    /** Takes the field out of its message. */
    public void remove() {
        for (Iterator<MessageField> it = parent.iterator(); it.hasNext();) {
            if (it.next() == field) {
                it.remove();
            }
        }
    }
}
