/*
 * Prepares MQ message headers for reuse by clearing or removing per-message fields and replacing
 * dynamic queue names. Optional transformations, built once for the constructor, clear the
 * coherence identifiers and remove JMS properties, origin-context values and other values set when
 * a message was sent. Mandatory transformations, built on each call, rewrite queue and reply queue
 * names that start with the dynamic prefix. Each entry pairs a slash-separated field path with the
 * same path minus its leading slash, an optional predicate and the transformation.
 */
package com.talnoro.a3.mq;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.AbstractMessageHeaderReuseTransformer;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.NodeTransformation;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.NodeTransformations;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.TransformationEntry;
import com.talnoro.a3.mq.utils.MQMsgProps;
import com.talnoro.lang.Provider;
import com.talnoro.type.NativeTypes;
import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class MQMessageHeaderReuseTransformer extends AbstractMessageHeaderReuseTransformer {

	private static final String DYNAMIC_QUEUE_PREFIX = "AMQ.";
	public static final String DEFAULT_SYSTEM_DYNAMIC_QUEUE = "SYSTEM.DEFAULT.MODEL.QUEUE";
	public static final String REPLY_QUEUE_NAME_ID = "/GrpReport/replyQueue";

	/**
	 * Matches nodes whose trimmed expression starts with the dynamic prefix; a node with no
	 * expression never matches.
	 */
	private static final Predicate<MessageFieldNode> IS_DYNAMIC_QUEUE = new Predicate<MessageFieldNode>() {
		@Override
		public boolean apply(MessageFieldNode t) {
			String nodeContents = t.getExpression();
			if (nodeContents == null) {
				return false;
			}

			return isDynamicQueueName(nodeContents.trim());
		}

	};
	/**
	 * Fields handed to CLEAR_NODE.
	 */
	private static final String[] TO_CLEAR = new String[] {
			"/GrpCoherence/correlId", 
			"/GrpCoherence/grpId", 
			"/GrpCoherence/msgId"};
	/**
	 * Fields handed to REMOVE_NODE.
	 */
	private static final String[] TO_REMOVE = new String[] {
			"/Properties/JMSCorrelationID", 
			"/Properties/JMSDeliveryMode",
			"/Properties/JMSDestination", 
			"/Properties/JMSExpiration", 
			"/Properties/JMSMessageID", 
			"/Properties/JMSPriority", 
			"/Properties/JMSRedelivered",
			"/Properties/JMSTimestamp", 
			"/Properties/JMSXAppID",
			"/Properties/JMSXDeliveryCount", 
			"/Properties/JMSXUserID",
			"/Properties/JMSReplyTo", 
			"/Properties/mcd.Type", 
			"/GrpCoherence/origLength",
			"/GrpOriginContext/putAppType", 
			"/GrpOriginContext/putAppName",
			"/GrpOriginContext/putDatTime", 
			"/GrpReport/backedOut" };

	public MQMessageHeaderReuseTransformer() {
		super(buildOptionalTransformations());
	}

	/**
	 * Case-sensitive prefix test, and null gives false; for example "AMQ.REPLY" counts as dynamic
	 * while "amq.reply" does not.
	 */
	public static boolean isDynamicQueueName(String queueName) {
		// it has a queue name that looks like it might be a dynamic one
		if (queueName != null && queueName.startsWith(DYNAMIC_QUEUE_PREFIX)) {
			return true;
		}
		
		return false;
	}
	
	private static TransformationEntry buildTransformation(String key, NodeTransformation transformation) {
		return buildTransformation(key, null, transformation);
	}

	/**
	 * Keys must start with a character to drop, as substring(1) strips it; with a null predicate
	 * the predicate-free entry is built.
	 */
	private static TransformationEntry buildTransformation(String key, Predicate<MessageFieldNode> predicate, NodeTransformation transformation) {
		if(predicate != null) {
			return new TransformationEntry(key, key.substring(1), predicate, transformation);
		}
		return new TransformationEntry(key, key.substring(1), transformation);
	}
	
	private static List<TransformationEntry> buildOptionalTransformations() {
		List<TransformationEntry> actions = new ArrayList<TransformationEntry>();
		for (String header : TO_CLEAR) {
			actions.add(buildTransformation(header, NodeTransformations.CLEAR_NODE));
		}

		for (String header : TO_REMOVE) {
			actions.add(buildTransformation(header, NodeTransformations.REMOVE_NODE));
		}

		return Collections.unmodifiableList(actions);
	}

	/**
	 * Built afresh on each call; transportProvider is not consulted here.
	 */
	@Override
	protected Collection<TransformationEntry> getMandatoryTransformations(Provider<Transport> transportProvider) {
		List<TransformationEntry> actions = new ArrayList<TransformationEntry>();
		// A dynamic queueName becomes the default model queue, except in a reply, where it becomes
		// an empty string.
		actions.add(buildTransformation("/queueName", IS_DYNAMIC_QUEUE, new NodeTransformations.ReplaceValue(DEFAULT_SYSTEM_DYNAMIC_QUEUE) {
			@Override
			public void transform(MessageFieldNode node) {
				// A reply message gets an empty queue name instead of the
				// system model queue
				MessageFieldNode msgType = MessageFieldNodes.getChildByName((MessageFieldNode) node.getParent(), new String[] { "GrpCoherence", "msgType" });

				// msgType is read from GrpCoherence/msgType under the node's parent and compared
				// as text with the reply value.
				if (msgType != null && (Integer.toString(MQMsgProps.VAL_MSG_IS_REPLY)).equals(msgType.getExpression())) {
					setValue(node, "");
				} else {
					super.transform(node);
				}
			}
		}));

		// A dynamic reply queue name is emptied, and a replyQueueIsDynamic flag beside it is set
		// to true to record that the name was dynamic.
		actions.add(buildTransformation(REPLY_QUEUE_NAME_ID, IS_DYNAMIC_QUEUE, new NodeTransformations.ReplaceValue("") {
			@Override
			public void transform(MessageFieldNode node) {
				super.transform(node);
				MessageFieldNode parent = (MessageFieldNode) node.getParent();
				MessageFieldNode dynamicFieldNode = MessageFieldNodes.getChildByName(parent, new String[] { "replyQueueIsDynamic" });
				// Created only when missing and placed right after the reply queue node; an
				// existing flag is reused, so repeated transforms add no duplicates.
				if (dynamicFieldNode == null) {
					dynamicFieldNode = node.createNewNode();
					parent.addChild(dynamicFieldNode, node.getIndex() + 1);
					dynamicFieldNode.setName("replyQueueIsDynamic");
				}
				// Both value and expression are set, so the stored value and its text form agree.
				dynamicFieldNode.setValue(Boolean.TRUE, NativeTypes.BOOLEAN.getInstance());
				dynamicFieldNode.setExpression(Boolean.TRUE.toString(), NativeTypes.BOOLEAN.getInstance());
			}

		}));

		return Collections.unmodifiableList(actions);
	}

}
