/*
 * Stand-in for the host's schema source helpers: a stored schema by id, or a schema file (*.gsc,
 * read as FixedSchemaSource reads it).
 */
package com.talnoro.schema;

import java.net.URL;

public final class SchemaSourceUtils {

    private SchemaSourceUtils() {
    }

    /** The stored schema of the source, or null. */
    public static Schema loadSchema(String id) {
        return SchemaStore.getSchemaStore().getSchema(id);
    }

    /** The schema in the file, or null when there is no file or it can't be read. */
    public static Schema loadSchema(URL url) {
        if (url == null) {
            return null;
        }
        try {
            return new FixedSchemaSource(null) {
                @Override
                protected URL getURL() {
                    return url;
                }
            }.refresh(new SchemaWarningHandler());
        } catch (Exception e) {
            return null;
        }
    }
}
