/*
 * Transport template for SonicMQ destinations that never yields a working connection:
 * createTransport always returns a SonicNotSupportedTransport, and the descriptions it shows come
 * from the no-longer-supported message. The broker and domain field labels come from GHMessages,
 * and everything else is inherited from SonicTransportTemplate.
 */
package com.talnoro.a3.jms.sonic;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.config.Config;
import com.talnoro.jms.nls.GHMessages;

import java.text.MessageFormat;

public class SonicDestinationTransportTemplate extends SonicTransportTemplate {

	public SonicDestinationTransportTemplate() {
		// default constructor
	}
	
	@Override
	public boolean isSupported(TransportTemplate.Feature feature) {
		// Durable subscriptions are reported as supported here; every other feature is decided by
		// SonicTransportTemplate.
		if (feature == TransportTemplate.Feature.DURABLE) {
			return true;
		}
		return super.isSupported(feature);
	}
	
	@Override
	protected Transport createTransport(Config config) {
		SonicNotSupportedTransport t = new SonicNotSupportedTransport(config);
		return t;
	}
	
	@Override
	public String getName() {
        // SonicDestinationGUIFactory lists this exact text as its supported template type.
        return "SonicMQ JMS Destination Transport";
	}
	
	@Override
	public String getTransportDescription() {
	    return GHMessages.SonicTransportTemplate_sonicIsNoLongerSupported;
	}
	
	@Override
	public String getPhysicalName() {
	    return GHMessages.SonicDestinationTransportTemplate_sonicBroker;
	}
	
	@Override
	public String getPhysicalNameNewText() {
		return GHMessages.SonicDestinationTransportTemplate_sonicBrokerNewText;
	}
	
	@Override
	public String getLogicalName() {
		return GHMessages.SonicDestinationTransportTemplate_sonicDomain;
	}
	
	@Override
	public String getLogicalNameNewText() {
		return GHMessages.SonicDestinationTransportTemplate_sonicDomainNewText;
	}
	
	@Override
	public String getLogicalTransportDescription() {
		// Fills the not-supported format with the no-longer-supported notice followed by the
		// connection description, in that order.
		return MessageFormat.format(GHMessages.SonicTransportTemplate_notSupportedLogicalFormat0,
					GHMessages.SonicTransportTemplate_sonicIsNoLongerSupported,
					GHMessages.SonicDestinationTransportTemplate_connToSonicMessagingService);
	}
}
