/*
 * Stand-in for the host's schema source of a text body (one "text" field): one root, "text".
 */
package com.talnoro.a3.a3core;

import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaWarningHandler;

public class TextSchemaSource extends SchemaSource {

    @Override
    public Schema refresh(SchemaWarningHandler handler) {
        Schema schema = new Schema();
        schema.getRoots().addChild(new Root("text", "Text"));
        return schema;
    }
}
