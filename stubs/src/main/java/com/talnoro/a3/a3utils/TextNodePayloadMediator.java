/*
 * Stand-in for the host's payload mediator of text messages: which node of a message's tree holds
 * its payload. The plain one takes the root itself.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;

public class TextNodePayloadMediator {

    /** Sets the tree up for the schema's root; the plain mediator leaves it as it is. */
    public MessageFieldNode initPayload(MessageFieldNode rootNode, Schema schema, Root defaultRoot, MessageFieldNodeSettings settings) {
        return rootNode;
    }

    public MessageFieldNode getPayload(MessageFieldNode rootNode) {
        return rootNode;
    }
}
