/*
 * Stand-in for the host's schema source of a multipart body (parts of Header and Data): one root, "Part".
 */
package com.talnoro.a3.a3core;

import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaWarningHandler;

public class MultipartSchemaSource extends SchemaSource {

    @Override
    public Schema refresh(SchemaWarningHandler handler) {
        Schema schema = new Schema();
        schema.getRoots().addChild(new Root("Part", "Part"));
        return schema;
    }
}
