/*
 * Describes the JMS text message type with its ID, localized display name and a text schema
 * source.
 */
package com.talnoro.a3.jms.messages;

import com.talnoro.a3.a3core.TextSchemaSource;
import com.talnoro.jms.nls.GHMessages;
import com.talnoro.schema.SchemaSource;

/**
 * A text message type.
 *
 */
public class TextJMSMessageType extends AbstractJMSMessageType {

	/**
	 * This is the same string the text message formatter reports as its message type.
	 */
	public static final String ID = "javax.jms.TextMessage"; //$NON-NLS-1$
	
    @Override
    public String getDisplayName() {
        return GHMessages.TextJMSMessageType_displayName;
	}
	
	@Override
    public String getID() {
        return ID;
    }
	
    @Override
    public SchemaSource createMessageSchemaSource() {
        return new TextSchemaSource();
    }
}
