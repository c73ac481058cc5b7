/*
 * Stand-in for the host's scalar type of a schema.
 */
package com.talnoro.schema;

public class Scalar extends SchemaElement<SchemaElement<?>> {

    public Scalar(String id, String name) {
        super(id, name);
    }
}
