/*
 * Stand-in for the host's schema provider: finds a schema by id.
 */
package com.talnoro.schema;

public interface SchemaProvider {

    Schema getSchema(String id);
}
