/*
 * Stand-in for the host's caching wrapper of a schema source: the schema built is stored under the
 * source's id, so the next refresh can read it back.
 */
package com.talnoro.schema;

public class CachingSchemaSource extends SchemaSource {

    private final SchemaSource m_source;

    public CachingSchemaSource(SchemaSource source) {
        m_source = source;
    }

    public SchemaSource getSource() {
        return m_source;
    }

    @Override
    public String getID() {
        return m_source.getID();
    }

    @Override
    public Schema refresh(SchemaWarningHandler handler) throws Exception {
        Schema schema = m_source.refresh(handler);
        if (schema != null) {
            SchemaStore.getSchemaStore().putSchema(getID(), schema);
        }
        return schema;
    }
}
