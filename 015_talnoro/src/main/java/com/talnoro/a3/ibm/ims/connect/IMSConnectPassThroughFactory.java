/*
 * Declares how the IMS Connect transport template may be passed through. It applies only to the
 * "ims_connect_transport" template type and allows only the DELAY and DISCARD behaviours. It
 * supplies no simulate-error editor or properties, and its default properties use DELAY.
 */
package com.talnoro.a3.ibm.ims.connect;

import com.talnoro.passthrough.PassThroughBehaviour;
import com.talnoro.passthrough.PassThroughFactory;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.passthrough.SimulateErrorProperties;
import com.talnoro.tags.TagDataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

public class IMSConnectPassThroughFactory extends PassThroughFactory {

	private static final String[] templateTypes = new String[] { "ims_connect_transport" }; //$NON-NLS-1$
	private static final List<PassThroughBehaviour> supportedBehaviours;

	static {
		// The list is built once and wrapped as unmodifiable, so every caller of
		// getSupportedBehaviours shares it and none can add behaviours.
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
	protected JComponent getSimulateErrorEditComponent(SimulateErrorProperties properties, TagDataStore tds) {
		return null;
	}

	@Override
	protected SimulateErrorProperties getSimulateErrorProperties() {
		return null;
	}

	@Override
	public PassThroughProperties createDefaultProperties() {
		// Takes the first and only template type, so the defaults always target
		// "ims_connect_transport".
		PassThroughProperties properties = new PassThroughProperties(getSupportedTemplateTypes()[0]);
		properties.setBehaviour(PassThroughBehaviour.DELAY);
		return properties;
	}
	
}
