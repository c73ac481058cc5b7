/*
 * Stand-in for the host's Java-object schema source: the class loader of the user's classes.
 */
package com.talnoro.a3.javaobject;

import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaWarningHandler;

public class JavaObjectSchemaSource extends SchemaSource {

    private final ClassLoader m_classLoader;

    public JavaObjectSchemaSource(ClassLoader classLoader) {
        m_classLoader = classLoader;
    }

    public ClassLoader getClassLoader() {
        return m_classLoader;
    }

    @Override
    public Schema refresh(SchemaWarningHandler handler) {
        return null;
    }
}
