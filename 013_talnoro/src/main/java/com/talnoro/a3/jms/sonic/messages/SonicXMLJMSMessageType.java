/*
 * JMS message type descriptor for Sonic XML messages. It pairs a localized display name and an ID
 * string with a text schema source, so XML payloads are described by the text schema rather than a
 * dedicated one.
 */
package com.talnoro.a3.jms.sonic.messages;

import com.talnoro.a3.a3core.TextSchemaSource;
import com.talnoro.a3.jms.messages.AbstractJMSMessageType;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.schema.SchemaSource;

public class SonicXMLJMSMessageType extends AbstractJMSMessageType {

	/**
	 * XMLMessageFormatter.getMessageType returns this same constant, which links the formatter to
	 * this type.
	 */
	public static final String MESSAGE_TYPE_NAME = "progress.client.XMLMessage"; //$NON-NLS-1$
	
	/* (non-Javadoc)
	 * @see com.talnoro.a3.jms.messages.JMSMessageType#getDisplayName()
	 */
	@Override
	public String getDisplayName() {
		return GHMessages.SonicXMLJMSMessageType_displayName;
	}

	/* (non-Javadoc)
	 * @see com.talnoro.a3.jms.messages.JMSMessageType#getID()
	 */
	@Override
	public String getID() {
		return MESSAGE_TYPE_NAME;
	}

	/* (non-Javadoc)
	 * @see com.talnoro.a3.jms.messages.JMSMessageType#createMessageSchemaSource()
	 */
	@Override
	public SchemaSource createMessageSchemaSource() {
		// A new text schema source is returned on every call.
		return new TextSchemaSource();
	}

}
