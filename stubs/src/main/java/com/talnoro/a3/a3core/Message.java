/*
 * Stand-in for the host's message body or header: an ordered list of fields.
 */
package com.talnoro.a3.a3core;

import java.util.Iterator;

public interface Message extends Iterable<MessageField> {

    void add(MessageField field);

    /** Adds a field holding value. */
    default void add(String name, Object value) {
        add(new MessageField(name, value));
    }

    /** The first field called name, or null. */
    default MessageField get(String name) {
        for (MessageField f : this) {
            if (name.equals(f.getName())) {
                return f;
            }
        }
        return null;
    }

    /** The first field called name, or null. */
    default MessageField getChild(String name) {
        return get(name);
    }

    /** The message held by the first field called name, or null. */
    default Message getChildMessage(String name) {
        MessageField f = get(name);
        return f != null && f.containsMessage() ? (Message) f.getValue() : null;
    }

    /** The value of the first field called name as text, or null. */
    default String getChildString(String name) {
        return getChildString(new String[] {name});
    }

    /** The value as text of the field at the path of field names, or null. */
    default String getChildString(String[] path) {
        Message message = this;
        for (int i = 0; i < path.length - 1 && message != null; i++) {
            message = message.getChildMessage(path[i]);
        }
        MessageField f = message == null ? null : message.get(path[path.length - 1]);
        return f == null || f.getValue() == null ? null : String.valueOf(f.getValue());
    }

    /** Removes every field called name; answers the first removed, or null. */
    default MessageField remove(String name) {
        MessageField first = null;
        for (Iterator<MessageField> it = iterator(); it.hasNext();) {
            MessageField f = it.next();
            if (name.equals(f.getName())) {
                first = first == null ? f : first;
                it.remove();
            }
        }
        return first;
    }

    /** The number of fields. */
    default int size() {
        int n = 0;
        for (Iterator<MessageField> it = iterator(); it.hasNext(); it.next()) {
            n++;
        }
        return n;
    }

    /** The field at the index. */
    default MessageField get(int index) {
        Iterator<MessageField> it = iterator();
        for (int i = 0; i < index; i++) {
            it.next();
        }
        return it.next();
    }
}
