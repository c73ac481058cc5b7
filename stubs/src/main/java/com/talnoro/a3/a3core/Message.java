/*
 * Stand-in for the host's message body or header: an ordered list of fields.
 */
package com.talnoro.a3.a3core;

public interface Message extends Iterable<MessageField> {

    void add(MessageField field);

    /** The first field called name, or null. */
    default MessageField get(String name) {
        for (MessageField field : this) {
            if (name.equals(field.getName())) {
                return field;
            }
        }
        return null;
    }

    default MessageField getChild(String name) {
        return get(name);
    }

    /** The value of the field called name as text, or null. */
    default String getChildString(String name) {
        MessageField field = get(name);
        return field == null || field.getValue() == null ? null : String.valueOf(field.getValue());
    }
}
