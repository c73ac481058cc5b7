/*
 * Stand-in for the host's association of a definition: the id is what the association holds (a
 * definition id, or a scalar type such as #string), the name is the field's name.
 */
package com.talnoro.schema;

public class AssocDef extends SchemaElement<SchemaElement<?>> {

    public AssocDef(String id, String name) {
        super(id, name);
    }
}
