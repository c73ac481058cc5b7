/*
 * Describes the Sonic topic transport type: its display name, localised broker and domain labels,
 * and no-longer-supported descriptions. Every transport it creates is a
 * SonicNotSupportedTransport. Unlike the queue template, it reports the DURABLE feature as
 * supported.
 */
package com.talnoro.a3.jms.sonic;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.config.Config;
import com.talnoro.jms.nls.GHMessages;

import java.text.MessageFormat;

/**
 * @see com.talnoro.a3.a3core.TransportTemplate
 */
public class SonicTopicTransportTemplate extends SonicTransportTemplate {

	@Override
    public boolean isSupported(TransportTemplate.Feature feature) {
	    // DURABLE is answered here before the parent is asked, so it is always reported as
	    // supported. Every other feature takes the parent's answer.
	    if (feature == TransportTemplate.Feature.DURABLE) {
	        return true;
	    }

	    return super.isSupported(feature);
	}

	@Override
	protected Transport createTransport(Config config) {
		return new SonicNotSupportedTransport(config);
	}

	@Override
	public String getName() {
		// SonicTopicGUIFactory claims this template by this exact string, so a rename must be made
		// in both places.
		return "SonicMQ JMS Topic Transport";
	}

    @Override
    public String getTransportDescription() {
        return GHMessages.SonicTransportTemplate_sonicIsNoLongerSupported;
    }

    @Override
    public String getPhysicalName() {
        return GHMessages.SonicTopicTransportTemplate_sonicBroker;
    }

    @Override
    public String getPhysicalNameNewText() {
        return GHMessages.SonicTopicTransportTemplate_sonicBrokerNewText;
    }

    @Override
    public String getLogicalName() {
        return GHMessages.SonicTopicTransportTemplate_sonicDomain;
    }

    @Override
    public String getLogicalNameNewText() {
        return GHMessages.SonicTopicTransportTemplate_sonicDomainNewText;
    }

    @Override
    public String getLogicalTransportDescription() {
        // The format pattern gets two arguments in this order: the no-longer-supported notice
        // first, then the topic connection text.
        return MessageFormat.format(GHMessages.SonicTransportTemplate_notSupportedLogicalFormat0, GHMessages.SonicTransportTemplate_sonicIsNoLongerSupported, GHMessages.SonicTopicTransportTemplate_connToJavaMessagingService);
    }
}
