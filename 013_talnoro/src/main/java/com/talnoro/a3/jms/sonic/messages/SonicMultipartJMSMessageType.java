/*
 * JMS message type descriptor for Sonic multipart messages. It supplies a localized display name,
 * the ID string that the multipart formatter and plugin share, and a multipart schema source.
 */
package com.talnoro.a3.jms.sonic.messages;

import com.talnoro.a3.a3core.MultipartSchemaSource;
import com.talnoro.a3.jms.messages.AbstractJMSMessageType;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.schema.SchemaSource;

public class SonicMultipartJMSMessageType extends AbstractJMSMessageType {

	public static final String MESSAGE_TYPE_NAME = "progress.client.MultipartMessage"; //$NON-NLS-1$
	
	@Override
	public String getDisplayName() {
		return GHMessages.SonicMultipartJMSMessageType_displayName;
	}

	@Override
	public String getID() {
		return MESSAGE_TYPE_NAME;
	}

	@Override
	public SchemaSource createMessageSchemaSource() {
		// Each call returns a new schema source instance.
		return new MultipartSchemaSource();
	}

}
