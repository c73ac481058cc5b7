/*
 * Stand-in for the host's list of a schema's roots.
 */
package com.talnoro.schema;

public class Roots extends SchemaElement<Root> {

    public Roots() {
        super(null, null);
    }
}
