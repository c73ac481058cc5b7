/*
 * Provides the fixed EmailMessage schema, typed by the plugin's schema name and loaded from
 * schemas/EmailSchema.gsc inside the plugin named by PLUGIN_ID.
 */
package com.talnoro.a3.email;

import com.talnoro.schema.FixedSchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.EclipseUtils;

import java.net.URL;

/**
 * The fixed email message schema for the plugin
 *
 */
public class EmailSchemaSource extends FixedSchemaSource {
	public static final SchemaType SCHEMA_TYPE = new SchemaType(EmailPlugin.PLUGIN_SCHEMA_NAME, null);
	public EmailSchemaSource() {
		super(SCHEMA_TYPE);
	}
	@Override
	protected URL getURL() {
		return EclipseUtils.findURL(EmailPlugin.PLUGIN_ID, "schemas/EmailSchema.gsc");
	}

}
