/*
 * Stand-in for the host's message schema of a message type: its id, schema source and schema types.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;

public class DefaultMessageSchema {

    private final String m_id;
    private final SchemaSource m_source;
    private final SchemaType[] m_types;

    public DefaultMessageSchema(String id, SchemaSource source, SchemaType[] types) {
        m_id = id;
        m_source = source;
        m_types = types;
    }

    public String getID() {
        return m_id;
    }

    public SchemaSource getSource() {
        return m_source;
    }

    public SchemaType[] getSchemaTypes() {
        return m_types;
    }
}
