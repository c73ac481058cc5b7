package com.talnoro.a3.mq.schema;

import com.talnoro.schema.FixedSchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.GeneralUtils;

import java.net.URL;

/**
 * This schema source is a fixed schema source for mq message fields.
 */
public class MQMessageSchemaSource extends FixedSchemaSource {

    /**
     * Display name for this fixed schema; the same string is added as an operation dependency.
     */
    public static final SchemaType SCHEMA_TYPE = new SchemaType("MQ Message", null);

    private static final String SCHEMA_FILE = "com/talnoro/a3/mq/schema/MQMessageSchema.gsc";

    /**
     * Create an instance of MQMessageSchemaSource.
     */
    public MQMessageSchemaSource() {
        super(SCHEMA_TYPE);
    }

    @Override
    protected URL getURL(){
        // The schema file is looked up through the "com.talnoro.ibmmq" resource owner, not this
        // class's loader.
        return GeneralUtils.getResourceURL("com.talnoro.ibmmq", SCHEMA_FILE);
    }

}
