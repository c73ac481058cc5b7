/*
 * Stand-in for the host's schema definition: a structure with an id, a name and its ordered
 * associations (its children).
 */
package com.talnoro.schema;

public class Definition extends SchemaElement<AssocDef> {

    public Definition(String id, String name) {
        super(id, name);
    }
}
