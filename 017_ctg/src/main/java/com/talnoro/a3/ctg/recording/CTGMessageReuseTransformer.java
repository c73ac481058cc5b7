/*
 * Decides which CTG header fields survive when a recorded message is turned into a reusable one.
 * The base class applies the mandatory entries built here, and any field they do not name gets the
 * REMOVE_NODE default. Before those rules run, the flattened message keys are rewritten so that
 * they match the rule names.
 */
package com.talnoro.a3.ctg.recording;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNode;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.AbstractMessageHeaderReuseTransformer;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.NodeTransformation;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.NodeTransformations;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.TransformationEntry;
import com.talnoro.lang.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CTGMessageReuseTransformer extends AbstractMessageHeaderReuseTransformer {
	/**
	 * Header fields kept as they are; any other name not covered by a mandatory entry is removed.
	 */
	private final static String[] TO_KEEP = new String[] {
			"Tran Name", "Tpn Name", "CICS Abend Code", "Program", "CICS Return Code",
	};
	
	@Override
	protected List<TransformationEntry> buildMandatoryTransformations() {
		List<TransformationEntry> transformations = new ArrayList<TransformationEntry>();
		// Do not create a separate reusable node for the Subscribers' 'Commarea Length' field
		transformations.add(new TransformationEntry("Commarea Length", null, new Predicate<MessageFieldNode>() {
			@Override
			public boolean matches(MessageFieldNode value) {
				return value instanceof SubscriberMessageFieldNode;
			}}, NodeTransformations.REMOVE_NODE));
		
		// keep the following
		for (String toKeep : TO_KEEP) {
			transformations.add(new TransformationEntry(toKeep, NodeTransformations.KEEP_NODE));
		}
		// Returned read-only so the rule list cannot be changed after it is built.
		return Collections.unmodifiableList(transformations);
	}
	
	@Override
	protected NodeTransformation getDefaultTransformation() {
		return NodeTransformations.REMOVE_NODE;
	}
	
	/**
	 * Removes '/' from the start of all keys.
	 * 
	 * e.g. '/Program' should just be 'Program'
	 */
	@Override
	protected Map<String, MessageFieldNode> preTransformationModifications(
			Map<String, MessageFieldNode> flattenedMessage) {
		
		// Keys without a leading '/' are not copied at all, so they are dropped rather than kept
		// unchanged. For example, '/Program' becomes 'Program', while a key 'Program' with no
		// slash is left out of the result.
		Map<String, MessageFieldNode> map = new HashMap<String, MessageFieldNode>();
		
		for (Map.Entry<String, MessageFieldNode> entry : flattenedMessage.entrySet()) {
			if (entry.getKey().startsWith("/")) {
				map.put(entry.getKey().substring(1), entry.getValue());
			}
		}
		return map;
	}
}
