/*
 * Stand-in for the host's schema source: builds a schema when asked to refresh.
 */
package com.talnoro.schema;

public abstract class SchemaSource {

    public abstract Schema refresh(SchemaWarningHandler handler) throws Exception;

    /** The id the source is registered under: its class name. */
    public String getID() {
        return getClass().getName();
    }
}
