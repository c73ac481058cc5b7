/*
 * Destination transport that always reports itself unavailable and gives the Sonic
 * no-longer-supported message as its availability error; SonicDestinationTransportTemplate creates
 * one for every config.
 */
package com.talnoro.a3.jms.sonic;

import com.talnoro.a3.jms.destination.v110.JMSDestinationTransport;
import com.talnoro.config.Config;
import com.talnoro.jms.nls.GHMessages;

public class SonicNotSupportedTransport extends JMSDestinationTransport<SonicResourceFactory> {

    public SonicNotSupportedTransport(Config config) {
        super(config);
    }

    @Override
    public synchronized boolean isAvailable() {
        return false;
    }
    
    @Override
    public String getAvailabilityError() {
        return GHMessages.SonicTransportTemplate_sonicIsNoLongerSupported;
    }
}
