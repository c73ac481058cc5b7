/*
 * Stand-in for the host's named setting of a schema.
 */
package com.talnoro.schema;

public class SchemaProperty {

    private final String m_name;
    private final String m_value;

    public SchemaProperty(String name, String value) {
        m_name = name;
        m_value = value;
    }

    public String getName() {
        return m_name;
    }

    public String getValue() {
        return m_value;
    }
}
