/*
 * Stand-in for the host's plain message: fields kept in the order they are added.
 */
package com.talnoro.a3.a3core;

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
    public Iterator<MessageField> iterator() {
        return m_fields.iterator();
    }
}
