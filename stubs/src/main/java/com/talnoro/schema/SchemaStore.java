/*
 * Stand-in for the host's store of built schemas, by schema source id.
 */
package com.talnoro.schema;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SchemaStore {

    private static final SchemaStore INSTANCE = new SchemaStore();

    private final Map<String, Schema> m_schemas = new ConcurrentHashMap<>();

    public static SchemaStore getSchemaStore() {
        return INSTANCE;
    }

    public void putSchema(String id, Schema schema) {
        m_schemas.put(id, schema);
    }

    public Schema getSchema(String id) {
        return m_schemas.get(id);
    }

    public void removeSchema(String id) {
        m_schemas.remove(id);
    }
}
