/*
 * Stand-in for the host's schema root: a top-level message type that a schema offers.
 */
package com.talnoro.schema;

public class Root extends SchemaElement<SchemaElement<?>> {

    public Root(String id, String name) {
        super(id, name);
    }
}
