/*
 * Stand-in for the host's association of a definition: the id is what the association holds (a
 * definition id, or a scalar type such as #string), the name is the field's name.
 */
package com.talnoro.schema;

public class AssocDef extends SchemaElement<SchemaElement<?>> {

    public AssocDef(String id, String name) {
        super(id, name);
    }

    // Members added for 014: occurrences (-1: unbounded), whether any simple value or any
    // document is allowed, whether the name is fixed, and the restrictions (e.g. enumerated values).
    private int m_minOccurs = 1;
    private int m_maxOccurs = 1;
    private int m_defaultOccurs = 1;
    private int m_maxChild = -1;
    private boolean m_anySimpleType;
    private boolean m_any;
    private boolean m_nameFixed;
    private final SchemaElement<SchemaElement<?>> m_restrictions = new SchemaElement<>("restrictions", "restrictions");

    public int getMinOccurs() {
        return m_minOccurs;
    }

    public void setMinOccurs(int minOccurs) {
        m_minOccurs = minOccurs;
    }

    public int getMaxOccurs() {
        return m_maxOccurs;
    }

    public void setMaxOccurs(int maxOccurs) {
        m_maxOccurs = maxOccurs;
    }

    public int getDefaultOccurs() {
        return m_defaultOccurs;
    }

    public void setDefaultOccurs(int defaultOccurs) {
        m_defaultOccurs = defaultOccurs;
    }

    public int getMaxChild() {
        return m_maxChild;
    }

    public void setMaxChild(int maxChild) {
        m_maxChild = maxChild;
    }

    public boolean isAnySimpleType() {
        return m_anySimpleType;
    }

    public void setAnySimpleType(boolean anySimpleType) {
        m_anySimpleType = anySimpleType;
    }

    public boolean isAny() {
        return m_any;
    }

    public void setAny(boolean any) {
        m_any = any;
    }

    public boolean isNameFixed() {
        return m_nameFixed;
    }

    public void setNameFixed(boolean nameFixed) {
        m_nameFixed = nameFixed;
    }

    public SchemaElement<SchemaElement<?>> getRestrictionsChild() {
        return m_restrictions;
    }
}
