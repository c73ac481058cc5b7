/*
 * Queue-only Sonic transport; each restoreState call installs a new SonicResourceFactory from the
 * config (the factory takes no destination type).
 */
package com.talnoro.a3.jms.sonic;

import com.talnoro.a3.jms.queue.v102b.JMSQueueTransport;
import com.talnoro.config.Config;

/**
 * Supports Sonic's queues
 */
public class SonicQueueTransport extends JMSQueueTransport<SonicResourceFactory> {
	public SonicQueueTransport(Config config) {
		super(config);
	}

	@Override
	public void restoreState(Config config) {
		setJMSResourceFactory(new SonicResourceFactory(config));
	}
}
