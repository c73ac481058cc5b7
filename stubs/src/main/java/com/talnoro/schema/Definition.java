/*
 * Stand-in for the host's schema definition: a structure with an id, a name and its ordered
 * associations (its children).
 */
package com.talnoro.schema;

public class Definition extends SchemaElement<AssocDef> {

    public Definition(String id, String name) {
        super(id, name);
    }

    // Members added for 014: bounds on the number of children (-1: unbounded), the
    // definition this one extends.
    private int m_minChild;
    private int m_maxChild = -1;
    private Definition m_superType;

    public int getMinChild() {
        return m_minChild;
    }

    public void setMinChild(int minChild) {
        m_minChild = minChild;
    }

    public int getMaxChild() {
        return m_maxChild;
    }

    public void setMaxChild(int maxChild) {
        m_maxChild = maxChild;
    }

    public Definition getSuperType() {
        return m_superType;
    }

    public void setSuperType(Definition superType) {
        m_superType = superType;
    }
}
