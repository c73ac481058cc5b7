/*
 * Stand-in for the host's schema provider: the schema sources the project has registered.
 */
package com.talnoro.schema;

import com.talnoro.a3.a3utils.DefaultMessageSchema;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StaticSchemaProvider {

    private static final StaticSchemaProvider INSTANCE = new StaticSchemaProvider();

    private final Collection<SchemaSource> m_sources = new CopyOnWriteArrayList<>();

    public static StaticSchemaProvider getSchemaProvider() {
        return INSTANCE;
    }

    public Collection<SchemaSource> getSources() {
        return m_sources;
    }

    /** Registers a source with the provider. */
    public static void registerSchemaSource(SchemaSource source) {
        INSTANCE.m_sources.add(source);
    }

    /** Registers the schema of a message type (id, source and schema types). */
    public static void registerMessageSchema(DefaultMessageSchema schema) {
        INSTANCE.m_messageSchemas.put(schema.getID(), schema);
    }

    private final Map<String, DefaultMessageSchema> m_messageSchemas = new ConcurrentHashMap<>();
}
