/*
 * Describes the pass-through options offered for MQ transports: only delay and discard are
 * supported, no error simulation editor or properties are supplied, and new properties default to
 * discarding.
 */
package com.talnoro.a3.mq;

import com.talnoro.passthrough.PassThroughBehaviour;
import com.talnoro.passthrough.PassThroughFactory;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.passthrough.SimulateErrorProperties;
import com.talnoro.tags.TagDataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

public class MQPassThroughFactory extends PassThroughFactory {

	/**
	 * Returned as is by getSupportedTemplateTypes; its first entry is the template type used for
	 * default properties.
	 */
	private final static String[] templateTypes = new String[] { "mq_transport" };
	private final static List<PassThroughBehaviour> supportedBehaviours;
	
	static {
		// Built once and wrapped unmodifiable, so every caller shares one read-only list.
		ArrayList<PassThroughBehaviour> behaviours = new ArrayList<PassThroughBehaviour>();
		behaviours.add(PassThroughBehaviour.DELAY);
		behaviours.add(PassThroughBehaviour.DISCARD);
		supportedBehaviours = Collections.unmodifiableList(behaviours);
	}
	
	@Override
	public String[] getSupportedTemplateTypes() {
		return templateTypes;
	}

	@Override
	public List<PassThroughBehaviour> getSupportedBehaviours() {
		return supportedBehaviours;
	}

	@Override
	protected JComponent getSimulateErrorEditComponent(SimulateErrorProperties properties, TagDataStore dataStore) {
		// Null because error simulation is not among the supported behaviours.
		return null;
	}

	@Override
	protected SimulateErrorProperties getSimulateErrorProperties() {
		return null;
	}

	@Override
	public PassThroughProperties createDefaultProperties() {
		// Built for mq_transport, the first supported template type.
		PassThroughProperties properties = new PassThroughProperties(
				getSupportedTemplateTypes()[0]);
		properties.setBehaviour(PassThroughBehaviour.DISCARD);
		return properties;
	}

}
