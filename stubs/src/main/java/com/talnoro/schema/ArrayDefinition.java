/*
 * Stand-in for the host's array definition: a definition of repeated members of one type (its one
 * association), with the type text shown for it.
 */
package com.talnoro.schema;

public class ArrayDefinition extends Definition {

    private String m_overridingTypeDisplayText;

    public ArrayDefinition(String id, String name) {
        super(id, name);
    }

    public String getOverridingTypeDisplayText() {
        return m_overridingTypeDisplayText;
    }

    public void setOverridingTypeDisplayText(String text) {
        m_overridingTypeDisplayText = text;
    }
}
