/*
 * Stand-in for the host's schema provider: the schema sources the project has registered.
 */
package com.talnoro.schema;

import java.util.Collection;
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
}
