/*
 * Gives message types a null schema-type array unless a subclass overrides getSchemaTypes.
 */
package com.talnoro.a3.jms.messages;

import com.talnoro.schema.SchemaType;

public abstract class AbstractJMSMessageType implements JMSMessageType {

    @Override
    public SchemaType[] getSchemaTypes() {
        return null;
    }

}
