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

    /** The name the schema type is known by. */
    public String text() {
        return m_name;
    }

    // Members added for 014's integration server: schema types are equal by name.
    @Override
    public boolean equals(Object o) {
        return o instanceof SchemaType && java.util.Objects.equals(m_name, ((SchemaType) o).m_name);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(m_name);
    }
}
