/*
 * Stand-in for the host's message body or header: an ordered list of fields.
 */
package com.talnoro.a3.a3core;

public interface Message extends Iterable<MessageField> {

    void add(MessageField field);

    /** Adds a field holding value. */
    default void add(String name, Object value) {
        add(new MessageField(name, value));
    }

    /** Adds every field of other, in order. */
    default void addAll(Message other) {
        for (MessageField f : other) {
            add(f);
        }
    }

    /** The first field called name, or null. */
    default MessageField getChild(String name) {
        for (MessageField f : this) {
            if (name.equals(f.getName())) {
                return f;
            }
        }
        return null;
    }

    /** The value of the first field called name, or null. */
    default Object getChildValue(String name) {
        MessageField f = getChild(name);
        return f == null ? null : f.getValue();
    }

    /** The message held by the first field called name, or null. */
    default Message getChildMessage(String name) {
        MessageField f = getChild(name);
        return f != null && f.containsMessage() ? f.getMessageValue() : null;
    }

    /** The value of the first field called name as text, or null. */
    default String getChildString(String name) {
        Object value = getChildValue(name);
        return value == null ? null : String.valueOf(value);
    }

    default boolean isEmpty() {
        return !iterator().hasNext();
    }
}
