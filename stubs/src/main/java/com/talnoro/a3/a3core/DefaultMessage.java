/*
 * Stand-in for the host's plain message: fields kept in the order they are added.
 */
package com.talnoro.a3.a3core;

import com.talnoro.type.NativeTypes;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DefaultMessage implements Message {

    private final List<MessageField> m_fields = new ArrayList<>();

    @Override
    public void add(MessageField field) {
        m_fields.add(field);
    }

    /** Adds a field called name holding a new empty message (of the schema type metaType, if any). */
    public MessageField addChildMessage(String name, String metaType) {
        MessageField field = new MessageField(name, new DefaultMessage());
        field.setMetaType(metaType);
        add(field);
        return field;
    }

    @Override
    public void add(int index, MessageField field) {
        m_fields.add(index, field);
    }

    /** The message held by parent's field called name, added (empty) where there is none. */
    public static Message ensureMessage(Message parent, String name) {
        Message child = parent.getChildMessage(name);
        if (child == null) {
            child = new DefaultMessage();
            parent.add(new MessageField(name, child));
        }
        return child;
    }

    /**
     * Sets message's field called name to the text (of the type), adding the field where there is
     * none; false, with nothing set, where the text is null or empty.
     */
    public static boolean setValue(String value, Message message, String name, NativeTypes type) {
        if (value == null || value.isEmpty()) {
            return false;
        }
        setField(message, name, value, type);
        return true;
    }

    /** Sets message's field called name to the number (of the type), adding the field where there is none. */
    public static boolean setValue(int value, Message message, String name, NativeTypes type) {
        setField(message, name, Integer.valueOf(value), type);
        return true;
    }

    private static void setField(Message message, String name, Object value, NativeTypes type) {
        MessageField field = message.get(name);
        if (field == null) {
            message.add(new MessageField(name, value, type.getType()));
        } else {
            field.setValue(value, type.getType());
        }
    }

    @Override
    public Iterator<MessageField> iterator() {
        return m_fields.iterator();
    }
}
