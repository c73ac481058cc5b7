package com.talnoro.a3.mq;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.AbstractMessageHeaderReuseTransformer;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.NodeTransformation;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.NodeTransformations;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.TransformationEntry;
import com.talnoro.lang.Predicate;
import com.talnoro.lang.Provider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class MQMessageHeaderResueTransformer extends AbstractMessageHeaderReuseTransformer {
	private static final String DYNAMIC_QUEUE_PREFIX = "AMQ.";
	private static final String DEFAULT_SYSTEM_DYNAMIC_QUEUE = "SYSTEM.DEFAULT.MODEL.QUEUE";

	private static final String REPLY_QUEUE_NAME_ID = "/GrpReport/replyQueue";
	
	/*
	 * Matches nodes whose trimmed value is a dynamic queue name.
	 */
	private static final Predicate<MessageFieldNode> IS_DYNAMIC_QUEUE = new Predicate<MessageFieldNode>() {		
		@Override
		public boolean matches(MessageFieldNode t) {
			String nodeContents = t.getExpression();
			if (nodeContents == null) {
				return false;
			}
			// Leading and trailing spaces are trimmed first, so a padded name such as "AMQ.X   "
			// still matches. A node with no expression never matches.
			return isDynamicQueueName(nodeContents.trim());
		}
	};
	

	/**
	 * Determines whether the supplied queue name is a dynamic queue name.
	 * 
	 * @param queueName The queue name to check.
	 * 
	 * @return True if the specified queue name starts with the dynamic queue
	 *         prefix. Otherwise false.
	 */
	public static boolean isDynamicQueueName(String queueName) {
		// The match is case-sensitive and on the prefix only, so "AMQ." by itself counts as
		// dynamic while "amq.x" does not.
		if (queueName != null && queueName.startsWith(DYNAMIC_QUEUE_PREFIX)) {
			return true;
		}
		return false;
	}

	/**
	 * These header parts should be cleared if present and that function is enabled.
	 */
	private static final String[] TO_CLEAR = new String[] {
		"/GrpCoherence/correlId",
		"/GrpCoherence/grpId",
		"/GrpCoherence/msgId",
	};

	/**
	 * These paths should have their values replaced by "SYSTEM.DEFAULT.MODEL.QUEUE" if the current value is a dynamic queue name
	 */
	private static final String[] TO_REPLACE = new String[] {
		"/queueName",
		"/GrpReport/replyQueue"
	};
	

	/**
	 * These header parts should be removed from the header if that function is enabled.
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
		"/Properties/mcd.Type",
	};

	public MQMessageHeaderResueTransformer() {
		super(buildOptionalTransformations());
	}
		
	private static TransformationEntry buildTransformation(String key, NodeTransformation transformation) {
		return buildTransformation(key, null, transformation);
	}
	
	private static TransformationEntry buildTransformation(String key, Predicate<MessageFieldNode> predicate, NodeTransformation transformation) {
		// The key is the same as the input path for this scenario apart from the leading slash.
		if (predicate != null) {
			// The key must begin with a separator character; the input path is the key without its
			// first character. For example, "/GrpReport/replyQueue" gives the path
			// "GrpReport/replyQueue". An empty key would throw StringIndexOutOfBoundsException.
			return new TransformationEntry(key, key.substring(1), predicate, transformation);
		}
		else {
			return new TransformationEntry(key, key.substring(1), transformation);
		}
	}
	
	/**
	 * Clear and remove entries are built once, passed to the superclass as optional
	 * transformations, and returned as an unmodifiable list.
	 */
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
	
	@Override	
	protected Collection<TransformationEntry> getMandatoryTransformations(Provider<Transport> transportProvider) {
		List<TransformationEntry> actions = new ArrayList<TransformationEntry>();

		for (String header : TO_REPLACE) {
			actions.add(buildTransformation(header, IS_DYNAMIC_QUEUE, new NodeTransformations.ReplaceValue(DEFAULT_SYSTEM_DYNAMIC_QUEUE)));
		}

		return Collections.unmodifiableList(actions);
	}
}
