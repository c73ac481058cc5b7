/*
 * Stand-in for the host's schema helpers: array definitions added to a schema.
 */
package com.talnoro.schema;

public final class SchemaUtils {

    private SchemaUtils() {
    }

    /**
     * The array definition of this id in the schema, added if missing: maxChild (-1: unbounded)
     * members of minChild or more, each an association holding memberID of memberMetaType.
     */
    public static ArrayDefinition addArrayDefinition(Schema schema, String id, int maxChild, int minChild, String memberID,
            String memberMetaType) {
        Definition existing = schema.getDefinitions().getChild(id);
        if (existing instanceof ArrayDefinition) {
            return (ArrayDefinition) existing;
        }
        ArrayDefinition array = new ArrayDefinition(id, id);
        array.setMaxChild(maxChild);
        array.setMinChild(minChild);
        AssocDef member = new AssocDef(memberID, "");
        member.setMetaType(memberMetaType);
        member.setMaxOccurs(-1);
        array.addChild(member);
        schema.getDefinitions().addChild(array);
        return array;
    }
}
