package com.talnoro.a3.iata;

import com.talnoro.schema.FixedSchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.GeneralUtils;

import java.net.URL;

/**
 * FixedSchemaSource implementation to provide the IATA Schema with the
 * IATAFormatter class, for use in client code.
 */
public class IATASchemaSource extends FixedSchemaSource {

    /**
     * The schema type associated with the schema.
     */
    private static final SchemaType SCHEMA_TYPE = new SchemaType("IATA", null);

    /**
     * The resource path of the schema file.
     */
    private static final String IATA_SCHEMA_FILE = "com/talnoro/a3/iata/IATASchema.gsc"; //$NON-NLS-1$

    /**
     * Main constructor for this class.
     */
    public IATASchemaSource() {
        // The schema type has the name "IATA" and a null second argument.
        super(SCHEMA_TYPE);
    }

    /**
     * @see com.talnoro.schema.FixedSchemaSource#getURL()
     */
    @Override
    protected URL getURL() {
        // Return the schema file as a the schema
        return GeneralUtils.getResourceURL(IATA_SCHEMA_FILE);
    }
}
