/*
 * Describes the Sonic queue transport type: its display name, localised broker and domain labels,
 * and descriptions that mark Sonic as no longer supported. Every transport it builds is a
 * SonicNotSupportedTransport, whatever the config holds.
 */
package com.talnoro.a3.jms.sonic;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.config.Config;
import com.talnoro.jms.nls.GHMessages;

import java.text.MessageFormat;

public class SonicQueueTransportTemplate extends SonicTransportTemplate {

	@Override
	protected Transport createTransport(Config config) {
		return new SonicNotSupportedTransport(config);
	}

	@Override
	public String getName() {
		return "SonicMQ JMS Queue Transport";
	}

    @Override
    public String getTransportDescription() {
        return GHMessages.SonicTransportTemplate_sonicIsNoLongerSupported;
    }

    @Override
    public String getPhysicalName() {
        return GHMessages.SonicQueueTransportTemplate_sonicBroker;
    }

    @Override
    public String getPhysicalNameNewText() {
        return GHMessages.SonicQueueTransportTemplate_sonicBrokerNewText;
    }

    @Override
    public String getLogicalName() {
        return GHMessages.SonicQueueTransportTemplate_sonicDomain;
    }

    @Override
    public String getLogicalNameNewText() {
        return GHMessages.SonicQueueTransportTemplate_sonicDomainNewText;
    }

    @Override
    public String getLogicalTransportDescription() {
        // The format pattern gets two arguments in this order: the no-longer-supported notice
        // first, then the queue connection text.
        return MessageFormat.format(GHMessages.SonicTransportTemplate_notSupportedLogicalFormat0, GHMessages.SonicTransportTemplate_sonicIsNoLongerSupported, GHMessages.SonicQueueTransportTemplate_connToJavaMessagingService);
    }
}
