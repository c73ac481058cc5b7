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

    @Override
    public Iterator<MessageField> iterator() {
        return m_fields.iterator();
    }
}
