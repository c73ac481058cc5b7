package com.talnoro.a3.ctg.schema;

import com.talnoro.schema.FixedSchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.GeneralUtils;

import java.net.URL;

/**
 * The source of the hard coded CICS message schema.
 */
public class CTGMessageSchemaSource
extends FixedSchemaSource
{
	/**
	 * The schema type for the CICS messages.
	 */
	public static final SchemaType SCHEMA_TYPE = new SchemaType( "CICS Message" );
	/**
	 * The schemas location reference.
	 */
	private static final String SCHEMA_FILE = "com/talnoro/a3/ctg/schema/CTGMessageSchema.gsc";

	/**
	 * Constructs a <code>CTGMessageSchemaSource</code>.
	 */
	public CTGMessageSchemaSource()
	{
		// Registers this source under the CICS Message schema type so lookups by that type find
		// this schema.
		super( SCHEMA_TYPE );
	}

	@Override
	protected URL getURL()
	{
		// Loads the schema file as a resource of the com.talnoro.ibmctg bundle rather than this
		// class's loader.
		return GeneralUtils.getResourceURL("com.talnoro.ibmctg", SCHEMA_FILE);
	}
}
