/*
 * Stand-in for the host's base of a schema source with an id of its own: it builds its schema on
 * refresh; it is stale until a schema of its id is stored.
 */
package com.talnoro.schema;

public abstract class AbstractSchemaSource extends SchemaSource {

    private final String m_id;

    protected AbstractSchemaSource(String id) {
        m_id = id;
    }

    @Override
    public String getID() {
        return m_id;
    }

    public abstract SchemaType getType();

    public abstract String getDisplayName();

    public String convertMetaType(String metaType) {
        return metaType;
    }

    public abstract Schema refreshSchema(SchemaWarningHandler handler) throws Exception;

    public boolean isStale() {
        return SchemaStore.getSchemaStore().getSchema(m_id) == null;
    }

    @Override
    public Schema refresh(SchemaWarningHandler handler) throws Exception {
        return refreshSchema(handler);
    }
}
