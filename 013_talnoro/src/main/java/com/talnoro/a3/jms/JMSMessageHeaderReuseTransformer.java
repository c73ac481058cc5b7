/*
 * Rewrites a flattened JMS header map before a message is reused. A reply-to value that starts
 * with a temporary prefix becomes a JMSUseTemporary field set to true. Any JMSCorrelationID field
 * is always removed.
 */
package com.talnoro.a3.jms;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.AbstractMessageHeaderReuseTransformer;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.TransformationEntry;

import java.util.List;
import java.util.Map;

public class JMSMessageHeaderReuseTransformer extends AbstractMessageHeaderReuseTransformer {

	private static final String JMS_USE_TEMPORARY = "/jmsHeaderFields/JMSUseTemporary";
	private static final String JMS_REPLY_TO = "/jmsHeaderFields/JMSReply-To";
	private static final String JMS_CORRELATION_ID = "/jmsHeaderFields/JMSCorrelationID";

	public JMSMessageHeaderReuseTransformer() {
	}

	public JMSMessageHeaderReuseTransformer(List<TransformationEntry> optionalTransformations) {
		super(optionalTransformations);
	}

	@Override
	protected void applyManualMandatoryTransformations(Map<String, MessageFieldNode> flattenedMessage) {
		if (flattenedMessage.containsKey(JMS_REPLY_TO)) {
			MessageFieldNode messageFieldNode = flattenedMessage.get(JMS_REPLY_TO);
			// The prefixes are compared with the upper-cased expression, so only upper-case
			// prefixes can match. The default empty array from getTempPrefix matches nothing
			// unless a subclass overrides it.
			for (String prefix : getTempPrefix()) {
				if (messageFieldNode != null && String.valueOf(messageFieldNode.getExpression()).toUpperCase().startsWith(prefix)) {
					
					// If a JMSUseTemporary field exists, it is set and the reply-to node is
					// removed. Otherwise the reply-to node is renamed, keeping its type.
					if (flattenedMessage.containsKey(JMS_USE_TEMPORARY)) {
						MessageFieldNode useTmp = flattenedMessage.get(JMS_USE_TEMPORARY);
						useTmp.setExpression("true", useTmp.getType());
						messageFieldNode.remove();
					}
					else {
						messageFieldNode.setName("JMSUseTemporary");
						messageFieldNode.setExpression("true", messageFieldNode.getType());
					}
					break;
				}
			}
		}
		MessageFieldNode correlationId = flattenedMessage.get(JMS_CORRELATION_ID);
		if (correlationId != null) {
			correlationId.remove();
		}
	}

	protected String[] getTempPrefix() {
		return new String[0];
	}
}
