/*
 * Stand-in for the host's schema element factory: empty definitions, associations and roots, and
 * restrictions (a facet and its value: the element's id is the facet, its name the value).
 */
package com.talnoro.schema;

import com.talnoro.schema.spi.xsd.internal.xsdnode.ConstrainingFacet;

public final class SchemaElementFactory {

    private SchemaElementFactory() {
    }

    public static Definition createDefinition() {
        return new Definition(null, null);
    }

    public static AssocDef createAssocDef() {
        return new AssocDef(null, null);
    }

    public static Root createRoot(String id) {
        return new Root(id, id);
    }

    public static SchemaElement<SchemaElement<?>> createRestriction(ConstrainingFacet facet, String value) {
        return new SchemaElement<>(facet.name(), value);
    }

    // Member added for 014's integration server.
    public static Schema createSchema() {
        return new Schema();
    }
}
