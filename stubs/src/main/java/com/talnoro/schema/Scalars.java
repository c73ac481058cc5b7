/*
 * Stand-in for the host's list of a schema's scalar types.
 */
package com.talnoro.schema;

public class Scalars extends SchemaElement<Scalar> {

    public Scalars() {
        super(null, null);
    }
}
