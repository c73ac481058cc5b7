/*
 * Stand-in for the host's schema provider of a project: its schema sources by id, and the schemas
 * they built (built on first request, dropped by removeSchema).
 */
package com.talnoro.schema;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProjectSchemaProvider implements SchemaProvider {

    private final Map<String, SchemaSource> m_sources = new ConcurrentHashMap<>();
    private final Map<String, Schema> m_schemas = new ConcurrentHashMap<>();
    private final SchemaWarningHandler m_handler = new SchemaWarningHandler();

    @Override
    public void addSource(SchemaSource source) {
        m_sources.put(source.getID(), source);
    }

    @Override
    public void removeSource(String id) {
        m_sources.remove(id);
        m_schemas.remove(id);
    }

    @Override
    public void removeSchema(String id) {
        m_schemas.remove(id);
    }

    public SchemaSource getSource(String id) {
        return m_sources.get(id);
    }

    /** The warnings raised while schemas were built. */
    public SchemaWarningHandler getWarningHandler() {
        return m_handler;
    }

    @Override
    public Schema getSchema(String id) {
        Schema schema = m_schemas.get(id);
        SchemaSource source = m_sources.get(id);
        if (schema == null && source != null) {
            try {
                schema = source.refresh(m_handler);
            } catch (Exception e) {
                return null;
            }
            m_schemas.put(id, schema);
        }
        return schema;
    }
}
