/*
 * Stand-in for the agent's builder over a host message: each container becomes a field holding a
 * new DefaultMessage, each leaf a field holding the value, with the meta type given.
 */
package com.ibm.rational.rit.javamethod.messagenode;

import com.ibm.rational.rit.javaagent.linkage.shared.node.NodeBuilder;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;

public class MessageNodeBuilderAdapter implements NodeBuilder {

    private final Message m_message;

    public MessageNodeBuilderAdapter(Message message) {
        m_message = message;
    }

    @Override
    public NodeBuilder addContainer(String name) {
        return addContainer(name, "Message");
    }

    @Override
    public NodeBuilder addContainer(String name, String metaType) {
        Message child = new DefaultMessage();
        add(name, metaType, child);
        return new MessageNodeBuilderAdapter(child);
    }

    @Override
    public void addLeaf(String name, Object value) {
        addLeaf(name, value == null ? "String" : value.getClass().getSimpleName(), value);
    }

    @Override
    public void addLeaf(String name, String metaType, Object value) {
        add(name, metaType, value);
    }

    private void add(String name, String metaType, Object value) {
        MessageField field = new MessageField();
        field.setName(name);
        field.setMetaType(metaType);
        field.setValue(value);
        m_message.add(field);
    }
}
