/*
 * Text payload mediator for MQ messages that takes the payload to be the last child of the root
 * node; initialisation is left to the inherited behaviour.
 */
package com.talnoro.a3.mq;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.TextNodePayloadMediator;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;

public class MQMessagePayloadMediator extends TextNodePayloadMediator {

	@Override
	public MessageFieldNode initPayload(MessageFieldNode rootNode, Schema schema, Root defaultRoot, MessageFieldNodeSettings settings) {
		return super.initPayload(rootNode, schema, defaultRoot, settings);
	}
	
	public MessageFieldNode getPayload(MessageFieldNode rootNode) {
		// getChildCount() - 1 picks the last child, so the root needs at least one child.
		return (MessageFieldNode) rootNode.getChild(rootNode.getChildCount() - 1);
	}

}
