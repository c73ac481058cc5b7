/*
 * Stand-in for the agent's read-only node view of a host message: each field is a node, a field
 * whose value is a Message is a container.
 */
package com.ibm.rational.rit.javamethod.messagenode;

import com.ibm.rational.rit.javaagent.linkage.shared.node.Node;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;

import java.util.ArrayList;
import java.util.List;

public class MessageNodeAdapter implements Node {

    private final String m_name;
    private final String m_metaType;
    private final Object m_value;

    public MessageNodeAdapter(Message message) {
        this(null, "Message", message);
    }

    private MessageNodeAdapter(String name, String metaType, Object value) {
        m_name = name;
        m_metaType = metaType;
        m_value = value;
    }

    @Override
    public String getName() {
        return m_name;
    }

    @Override
    public String getMetaType() {
        return m_metaType;
    }

    @Override
    public Object getLeafValue() {
        return m_value instanceof Message ? null : m_value;
    }

    @Override
    public List<Node> getChildren() {
        List<Node> children = new ArrayList<>();
        if (m_value instanceof Message) {
            for (MessageField field : (Message) m_value) {
                children.add(new MessageNodeAdapter(field.getName(), field.getMetaType(), field.getValue()));
            }
        }
        return children;
    }
}
