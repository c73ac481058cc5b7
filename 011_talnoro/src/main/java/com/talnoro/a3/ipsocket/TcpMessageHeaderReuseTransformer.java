/*
 * Builds a fixed list of node removals, one per header name in TO_REMOVE, and hands it to the base
 * reuse transformer through its constructor.
 */
package com.talnoro.a3.ipsocket;

import com.talnoro.a3.a3utils.extensions.messagereusetransformers.AbstractMessageHeaderReuseTransformer;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.NodeTransformations;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.TransformationEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TcpMessageHeaderReuseTransformer extends AbstractMessageHeaderReuseTransformer{
	
	private static final String[] TO_REMOVE = {"Inbound", "CorrelationID", "PacketSize", "Host", "Port", "Client"};
	
	public TcpMessageHeaderReuseTransformer() {
		super( buildOptionalTransformations());
	}
	
	/**
	 * Must be static because it runs inside the super() argument, before the instance exists.
	 */
	private static List<TransformationEntry> buildOptionalTransformations(){
		List<TransformationEntry> transformations = new ArrayList<TransformationEntry>();
		for(String header : TO_REMOVE){
			// Each entry pairs a root-level path with the bare name, e.g. "/Port" with "Port".
			transformations.add(new TransformationEntry("/"+header, header, NodeTransformations.REMOVE_NODE));
		}
		
		// The list is wrapped as unmodifiable, so it cannot be altered after construction.
		return Collections.unmodifiableList(transformations);
		
	}

}
