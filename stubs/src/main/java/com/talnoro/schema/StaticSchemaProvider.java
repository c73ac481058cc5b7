/*
 * Stand-in for the host's schema provider: the schema sources the project has registered.
 */
package com.talnoro.schema;

import com.talnoro.a3.a3utils.DefaultMessageSchema;
import com.talnoro.a3.plugins.ServiceRegistry;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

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

    /** The extension point of schema sources that plugin.xml files register: <source class=".."/>. */
    public static final String EXTENSION_POINT_ID = "com.talnoro.schema.sources";

    private volatile boolean m_registeredLoaded;

    /** The sources registered in code, and those plugin.xml files register (made on first call). */
    public Collection<SchemaSource> getSources() {
        synchronized (this) {
            if (!m_registeredLoaded) {
                m_registeredLoaded = true;
                for (IConfigurationElement e : ServiceRegistry.getConfigurationElementsFor(EXTENSION_POINT_ID)) {
                    try {
                        m_sources.add((SchemaSource) e.createExecutableExtension("class"));
                    } catch (CoreException x) {
                        throw new IllegalStateException("Cannot make schema source " + e.getAttribute("class"), x);
                    }
                }
            }
        }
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
