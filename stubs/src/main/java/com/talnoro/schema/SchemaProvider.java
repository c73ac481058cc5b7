/*
 * Stand-in for the host's schema provider: finds a schema by id.
 */
package com.talnoro.schema;

public interface SchemaProvider {

    Schema getSchema(String id);

    // Members added for 014's integration server: a provider that holds sources.

    default void addSource(SchemaSource source) {
    }

    default void removeSource(String id) {
    }

    /** Drops the schema built for the id, so that it is built again. */
    default void removeSchema(String id) {
    }
}
