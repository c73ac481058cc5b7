/*
 * Supplies the fixed schema for the IMS Connect Message type: the constructor hands the type to
 * the FixedSchemaSource base, and getURL locates the bundled schema file.
 */
package com.talnoro.a3.ibm.ims.connect.schema;

import com.talnoro.ibm.ims.connect.nls.GHMessages;
import com.talnoro.schema.FixedSchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.GeneralUtils;

import java.net.URL;

/**
 * IMS Connect real-time schema source
 */
public class IMSConnectMessageSchemaSource extends FixedSchemaSource
{
	public static final SchemaType SCHEMA_TYPE = new SchemaType("IMS Connect Message", GHMessages.IMSConnectMessageSchemaSource_schemaTypeDisplayName); //$NON-NLS-1$
	/**
	 * Resource path of the schema file, resolved by getURL under the com.talnoro.ibm.ims.connect
	 * owner.
	 */
	private static final String     SCHEMA_FILE = "com/talnoro/a3/ims/connect/schema/IMSConnectMessageSchema.gsc"; //$NON-NLS-1$


	/**
	 * Construct the schema source
	 */
	public IMSConnectMessageSchemaSource()
	{
		super( SCHEMA_TYPE );
	}

	/**
	 * @return the schema URL
	 */
	@Override
	protected URL getURL()
	{
		return GeneralUtils.getResourceURL("com.talnoro.ibm.ims.connect", SCHEMA_FILE ); //$NON-NLS-1$
	}
}
