/*
 * Stand-in for the host's schema type: the name a schema is known by and its display name.
 */
package com.talnoro.schema;

public class SchemaType {

    private final String m_name;
    private final String m_displayName;

    /** The older form: the name is also shown. */
    public SchemaType(String name) {
        this(name, name);
    }

    public SchemaType(String name, String displayName) {
        m_name = name;
        m_displayName = displayName;
    }

    public String text() {
        return m_name;
    }
}
