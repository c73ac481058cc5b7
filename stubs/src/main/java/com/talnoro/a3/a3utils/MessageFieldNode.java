/*
 * Stand-in for the host's editable message tree node: a named field with an expression and its
 * type, in a parent node.
 */
package com.talnoro.a3.a3utils;

import java.util.ArrayList;
import java.util.List;

public class MessageFieldNode {

    private String m_name;
    private Object m_expression;
    private int m_type;
    private MessageFieldNode m_parent;
    private final List<MessageFieldNode> m_children = new ArrayList<>();

    public MessageFieldNode(String name, Object expression, int type) {
        m_name = name;
        m_expression = expression;
        m_type = type;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public Object getExpression() {
        return m_expression;
    }

    public void setExpression(Object expression, int type) {
        m_expression = expression;
        m_type = type;
    }

    public int getType() {
        return m_type;
    }

    public List<MessageFieldNode> getChildren() {
        return m_children;
    }

    public void addChild(MessageFieldNode child) {
        child.m_parent = this;
        m_children.add(child);
    }

    /** Takes the node out of its parent. */
    public void remove() {
        if (m_parent != null) {
            m_parent.m_children.remove(this);
            m_parent = null;
        }
    }
}
