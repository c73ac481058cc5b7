/*
 * Stand-in for the host's schema source of a serialised-object body: one root, "object".
 */
package com.talnoro.a3.a3core;

import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaWarningHandler;

public class ObjectSchemaSource extends SchemaSource {

    @Override
    public Schema refresh(SchemaWarningHandler handler) {
        Schema schema = new Schema();
        schema.getRoots().addChild(new Root("object", "Object"));
        return schema;
    }
}
