package com.talnoro.a3.wmbroker;

import com.talnoro.schema.FixedSchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.wm.nls.GHMessages;

import java.net.URL;

/**
 * Finds the broker event schema.
 */
public class BrokerEventSchemaSource extends FixedSchemaSource {
	
	
	/**
	 * Type under which this source registers the broker event schema; it is built in the static
	 * block so the display name comes from the localised messages.
	 */
	public static final SchemaType BROKER_EVENT_SCHEMA_TYPE;

	static {
		BROKER_EVENT_SCHEMA_TYPE = new SchemaType("Broker Event", GHMessages.BrokerEventSchemaSource_schemaTypeDisplayName);
	}
	
	private static final String BROKER_EVENT_SCHEMA_FILE = "com/talnoro/a3/wmbroker/BrokerEvent.gsc";
	
	public BrokerEventSchemaSource() {
		super(BROKER_EVENT_SCHEMA_TYPE);
	}

	@Override
	public String convertMetaType(String metaType) {
		// Meta types in the schema file may carry a leading "#"; it is stripped so "#int" becomes
		// "int", and any other value passes through unchanged.
		if (metaType.startsWith("#")) {
			return metaType.substring("#".length());
		}

		return metaType;
	}

	@Override
	public URL getURL() {
		// The schema file is looked up as a resource of the "com.talnoro.wm" bundle rather than
		// through this class's own loader.
		return GeneralUtils.getResourceURL("com.talnoro.wm", BROKER_EVENT_SCHEMA_FILE);
	}
}
