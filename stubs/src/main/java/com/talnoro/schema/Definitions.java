/*
 * Stand-in for the host's list of a schema's definitions.
 */
package com.talnoro.schema;

public class Definitions extends SchemaElement<Definition> {

    public Definitions() {
        super(null, null);
    }
}
