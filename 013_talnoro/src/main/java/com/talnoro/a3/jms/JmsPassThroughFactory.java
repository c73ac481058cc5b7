/*
 * Supplies pass-through settings for the three JMS transport template types, allowing only the
 * DELAY and DISCARD behaviours and defaulting to DELAY. A request for an unknown template type
 * logs a warning and falls back to the first supported type. No simulate-error editor or
 * properties are offered.
 */
package com.talnoro.a3.jms;

import com.talnoro.jms.nls.GHMessages;
import com.talnoro.passthrough.PassThroughBehaviour;
import com.talnoro.passthrough.PassThroughFactory;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.passthrough.SimulateErrorProperties;
import com.talnoro.tags.TagDataStore;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;

public class JmsPassThroughFactory extends PassThroughFactory {
	private static final Logger logger = Logger.getLogger(JmsPassThroughFactory.class.getName());

	/**
	 * Built once and wrapped unmodifiable, so callers cannot change the list of allowed
	 * behaviours.
	 */
	private static final List<PassThroughBehaviour> supportedBehaviours;

	static {
		final List<PassThroughBehaviour> behaviours = new ArrayList<>();
		behaviours.add(PassThroughBehaviour.DELAY);
		behaviours.add(PassThroughBehaviour.DISCARD);

		supportedBehaviours = Collections.unmodifiableList(behaviours);
	}

	@Override
	protected PassThroughProperties createDefaultProperties() {
		// Index 0 of the supported types, "jms_destination_transport", serves as the default
		// template type.
		PassThroughProperties props = new PassThroughProperties(getSupportedTemplateTypes()[0]);
		props.setBehaviour(PassThroughBehaviour.DELAY);
		return props;
	}

	@Override
	public PassThroughProperties createDefaultProperties(final String templateType) {
		// Matching is exact and case-sensitive against the three supported type strings.
		if (Arrays.asList(getSupportedTemplateTypes()).contains(templateType)) {
			final PassThroughProperties props = new PassThroughProperties(templateType);
			props.setBehaviour(PassThroughBehaviour.DELAY);
			return props;
		}

		// For example, "jms_other" is logged and gets properties for "jms_destination_transport"
		// with DELAY.
		logger.warning(MessageFormat.format(GHMessages.JmsPassThroughFactory_cannotCreatePropertiesForTypeWarning, templateType));
		return createDefaultProperties();
	}

	@Override
    protected JComponent getSimulateErrorEditComponent(SimulateErrorProperties props, TagDataStore tds) {
		// Both simulate-error hooks return null for JMS.
		return null;
	}

	@Override
    protected SimulateErrorProperties getSimulateErrorProperties() {
		return null;
	}

	@Override
	public List<PassThroughBehaviour> getSupportedBehaviours() {
		return supportedBehaviours;
	}

	@Override
    public String[] getSupportedTemplateTypes() {
		// A new array is returned on every call, so changing it has no effect on later calls.
		return new String[] {
				"jms_destination_transport",
				"jms_topic_transport",
				"jms_queue_transport"
		};
	}
}
