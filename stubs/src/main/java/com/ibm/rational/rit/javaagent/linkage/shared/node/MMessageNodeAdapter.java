/*
 * Stand-in for the agent's node view of a marshalled message: each entry is a node, a nested
 * message a container.
 */
package com.ibm.rational.rit.javaagent.linkage.shared.node;

import com.ibm.rational.rit.javaagent.linkage.shared.model.MMessage;

import java.util.ArrayList;
import java.util.List;

public class MMessageNodeAdapter implements Node {

    private final String m_name;
    private final String m_metaType;
    private final Object m_value;

    public MMessageNodeAdapter(MMessage message) {
        this(null, "Message", message);
    }

    private MMessageNodeAdapter(String name, String metaType, Object value) {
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
        return m_value instanceof MMessage ? null : m_value;
    }

    @Override
    public List<Node> getChildren() {
        List<Node> children = new ArrayList<>();
        if (m_value instanceof MMessage) {
            for (MMessage.Entry e : ((MMessage) m_value).getEntries()) {
                children.add(new MMessageNodeAdapter(e.name, e.metaType, e.value));
            }
        }
        return children;
    }
}
