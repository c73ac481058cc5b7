/*
 * Stand-in for the host's message schema contributed by a plug-in: the formatter it serves, the
 * schema types it offers and its schema source.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.schema.SchemaType;

public interface MessageSchema {

    String getMessageFormatterID();

    SchemaType[] getSupportedSchemaTypes();

    String getSchemaSourceID();
}
