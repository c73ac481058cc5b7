/*
 * Topic-only Sonic transport; each restoreState call installs a new SonicResourceFactory from the
 * config (the factory takes no destination type).
 */
package com.talnoro.a3.jms.sonic;

import com.talnoro.a3.jms.topic.v102b.JMSTopicTransport;
import com.talnoro.config.Config;

/**
 * Supports Sonic's topics
 */
public class SonicTopicTransport extends JMSTopicTransport<SonicResourceFactory> {
	public SonicTopicTransport(Config config) {
		super(config);
	}

	@Override
	public void restoreState(Config config) {
		setJMSResourceFactory(new SonicResourceFactory(config));
	}
}
