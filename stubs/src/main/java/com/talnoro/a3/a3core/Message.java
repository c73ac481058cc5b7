/*
 * Stand-in for the host's message body or header: an ordered list of fields.
 */
package com.talnoro.a3.a3core;

import java.util.Iterator;

public interface Message extends Iterable<MessageField> {

    void add(MessageField field);

    /** Adds a field holding value; answers the field. */
    default MessageField add(String name, Object value) {
        MessageField field = new MessageField(name, value);
        add(field);
        return field;
    }

    /** Puts the field at the index (in order); a message that keeps no order refuses it. */
    default void add(int index, MessageField field) {
        throw new UnsupportedOperationException("Fields cannot be inserted in " + getClass().getName());
    }

    /** The field at the path of field names, or null. */
    default MessageField getChild(String[] path) {
        Message message = this;
        for (int i = 0; i < path.length - 1 && message != null; i++) {
            message = message.getChildMessage(path[i]);
        }
        return message == null ? null : message.get(path[path.length - 1]);
    }

    /** Adds every field of other, in order. */
    default void addAll(Message other) {
        for (MessageField f : other) {
            add(f);
        }
    }

    /** The first field called name (or at the path a/b of names), or null. */
    default MessageField get(String name) {
        for (MessageField f : this) {
            if (name.equals(f.getName())) {
                return f;
            }
        }
        // a path of field names (GrpReport/replyQueue) names a field in the messages fields hold
        return name.indexOf('/') > 0 ? getChild(name.split("/")) : null;
    }

    /** The first field called name, or null. */
    default int size() {
        int n = 0;
        for (MessageField f : this) {
            n++;
        }
        return n;
    }

    /** The field at the index (in order). */
    default MessageField get(int index) {
        int i = 0;
        for (MessageField f : this) {
            if (i++ == index) {
                return f;
            }
        }
        throw new IndexOutOfBoundsException("No field " + index);
    }

    default MessageField getChild(String name) {
        return get(name);
    }

    /** The value of the first field called name, or null. */
    default Object getChildValue(String name) {
        MessageField f = get(name);
        return f == null ? null : f.getValue();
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

    /** How many fields are called name. */
    default int getInstanceCount(String name) {
        int n = 0;
        for (MessageField f : this) {
            if (name.equals(f.getName())) {
                n++;
            }
        }
        return n;
    }

    /** The field called name of the given instance (0 the first), or null. */
    default MessageField getChild(String name, int instance) {
        for (MessageField f : this) {
            if (name.equals(f.getName()) && instance-- == 0) {
                return f;
            }
        }
        return null;
    }

    /** How many fields there are. */
    default int getChildCount() {
        int n = 0;
        for (MessageField f : this) {
            n++;
        }
        return n;
    }

    /** The field at index, or null. */
    default MessageField getChild(int index) {
        for (MessageField f : this) {
            if (index-- == 0) {
                return f;
            }
        }
        return null;
    }

    default boolean isEmpty() {
        return !iterator().hasNext();
    }
}
