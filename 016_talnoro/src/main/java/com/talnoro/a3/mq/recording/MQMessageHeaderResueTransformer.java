/*
 * Prepares a recorded MQ message header for reuse by giving the parent class a fixed table of
 * header paths and actions. Correlation, group and message ids are cleared, JMS and mcd.Type
 * properties are removed, and the queue and reply-queue names are replaced with the default model
 * queue only when they name a dynamic queue.
 */
package com.talnoro.a3.mq.recording;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.AbstractMessageHeaderReuseTransformer;
import com.talnoro.lang.Predicate;

public class MQMessageHeaderResueTransformer extends AbstractMessageHeaderReuseTransformer {

	/**
	 * Names that begin with this prefix count as dynamic; the test is case-sensitive and runs on
	 * the trimmed value.
	 */
	private static final String DYNAMIC_QUEUE_PREFIX = "AMQ.";
	
	/**
	 * Value put in place of a queue-name node that the dynamic-queue predicate matched.
	 */
	private static final String DEFAULT_SYSTEM_DYNAMIC_QUEUE = "SYSTEM.DEFAULT.MODEL.QUEUE";

	private static final String REPLY_QUEUE_NAME_ID = "/GrpReport/replyQueue";


	// Matches header nodes whose value names a dynamic queue
	private static final Predicate<MessageFieldNode> IS_DYNAMIC_QUEUE = new Predicate<MessageFieldNode>() {
		@Override
		public boolean matches(MessageFieldNode t) {
			// A node with null contents is reported as not matching, so no trim is attempted on
			// null.
			String nodeContents = t.getNodeContents();
			
			if (nodeContents == null) {
				return false;
			}
			
			// Trimming first means " AMQ.Q1 " matches, while "amq.q1" does not, because startsWith
			// compares case-sensitively.
			return isDynamicQueueName(nodeContents.trim());
		}
	};
	
	/**
	 * Returns true only for a non-null name that starts with the prefix; a null name gives false
	 * rather than an exception.
	 */
	public static boolean isDynamicQueueName(String queueName) {
		if (queueName != null && queueName.startsWith(DYNAMIC_QUEUE_PREFIX)) {
			return true;
		}
		return false;
	}

	/**
	 * Must stay declared after IS_DYNAMIC_QUEUE: static fields initialise in textual order, so
	 * declaring this table earlier would put null predicates into the two queue entries. Only
	 * those two entries carry a condition; every other entry has no predicate.
	 */
	private static final AbstractMessageHeaderReuseTransformer.TransformationEntry[] TRANSFORMS = new AbstractMessageHeaderReuseTransformer.TransformationEntry[]{
		new AbstractMessageHeaderReuseTransformer.TransformationEntry("/GrpCoherence/correlId",  AbstractMessageHeaderReuseTransformer.ClearValue.INSTANCE),
		new AbstractMessageHeaderReuseTransformer.TransformationEntry("/GrpCoherence/grpId",    AbstractMessageHeaderReuseTransformer.ClearValue.INSTANCE),
		new AbstractMessageHeaderReuseTransformer.TransformationEntry("/GrpCoherence/msgId",    AbstractMessageHeaderReuseTransformer.ClearValue.INSTANCE),
		new AbstractMessageHeaderReuseTransformer.TransformationEntry("/queueName",             IS_DYNAMIC_QUEUE, new AbstractMessageHeaderReuseTransformer.ReplaceValue(DEFAULT_SYSTEM_DYNAMIC_QUEUE)),
		new AbstractMessageHeaderReuseTransformer.TransformationEntry(REPLY_QUEUE_NAME_ID,               IS_DYNAMIC_QUEUE, new AbstractMessageHeaderReuseTransformer.ReplaceValue(DEFAULT_SYSTEM_DYNAMIC_QUEUE)),
		new AbstractMessageHeaderReuseTransformer.TransformationEntry("/Properties/JMSCorrelationID",   AbstractMessageHeaderReuseTransformer.RemoveNode.INSTANCE),
		new AbstractMessageHeaderReuseTransformer.TransformationEntry("/Properties/JMSDeliveryMode",    AbstractMessageHeaderReuseTransformer.RemoveNode.INSTANCE),
		new AbstractMessageHeaderReuseTransformer.TransformationEntry("/Properties/JMSDestination",     AbstractMessageHeaderReuseTransformer.RemoveNode.INSTANCE),
		new AbstractMessageHeaderReuseTransformer.TransformationEntry("/Properties/JMSExpiration",       AbstractMessageHeaderReuseTransformer.RemoveNode.INSTANCE),
		new AbstractMessageHeaderReuseTransformer.TransformationEntry("/Properties/JMSMessageID",        AbstractMessageHeaderReuseTransformer.RemoveNode.INSTANCE),
		new AbstractMessageHeaderReuseTransformer.TransformationEntry("/Properties/JMSPriority",         AbstractMessageHeaderReuseTransformer.RemoveNode.INSTANCE),
		new AbstractMessageHeaderReuseTransformer.TransformationEntry("/Properties/JMSRedelivered",      AbstractMessageHeaderReuseTransformer.RemoveNode.INSTANCE),
		new AbstractMessageHeaderReuseTransformer.TransformationEntry("/Properties/JMSTimestamp",        AbstractMessageHeaderReuseTransformer.RemoveNode.INSTANCE),
		new AbstractMessageHeaderReuseTransformer.TransformationEntry("/Properties/JMSXAppID",           AbstractMessageHeaderReuseTransformer.RemoveNode.INSTANCE),
		new AbstractMessageHeaderReuseTransformer.TransformationEntry("/Properties/JMSXDeliveryCount",   AbstractMessageHeaderReuseTransformer.RemoveNode.INSTANCE),
		new AbstractMessageHeaderReuseTransformer.TransformationEntry("/Properties/JMSXUserID",          AbstractMessageHeaderReuseTransformer.RemoveNode.INSTANCE),
		new AbstractMessageHeaderReuseTransformer.TransformationEntry("/Properties/mcd.Type",            AbstractMessageHeaderReuseTransformer.RemoveNode.INSTANCE)

		};

	/**
	 * Every instance passes the same static table to the parent.
	 */
	public MQMessageHeaderResueTransformer() {
		super(TRANSFORMS);
	}
}
