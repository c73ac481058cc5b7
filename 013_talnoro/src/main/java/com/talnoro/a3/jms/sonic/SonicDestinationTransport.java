/*
 * Sonic transport for both topics and queues whose restoreState replaces its resource factory with
 * a new SonicResourceFactory built from the config (the factory takes no destination type).
 */
package com.talnoro.a3.jms.sonic;

import com.talnoro.a3.jms.destination.v110.JMSDestinationTransport;
import com.talnoro.config.Config;

/**
 * Supports Sonic's topics and queues
 */
public class SonicDestinationTransport extends JMSDestinationTransport<SonicResourceFactory> {
	public SonicDestinationTransport(Config config) {
		super(config);
	}

	@Override
	public void restoreState(Config config) {
		setJMSResourceFactory(new SonicResourceFactory(config));
	}
}
