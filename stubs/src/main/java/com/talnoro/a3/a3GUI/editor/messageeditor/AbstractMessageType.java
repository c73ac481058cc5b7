/*
 * Stand-in for the host's message type base class of the message editor.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.messagetype.MessageType;

public abstract class AbstractMessageType implements MessageType {

    /** The schema to edit the message with: the type's own schema source, whatever was used before. */
    protected String getCompatibleSchemaSourceId(String currentSchemaName, String schemaSourceId) {
        return schemaSourceId;
    }
}
