/*
 * Both methods throw UnsupportedOperationException carrying
 * GHMessages.SonicProbeConfigFactory_theSonicProbeIsNoLongerSupported. Callers therefore get that
 * exception instead of a Config.
 */
package com.talnoro.ghviewer.plugins.sonic;

import com.talnoro.config.Config;
import com.talnoro.ghTester.probe.model.ProbeConfigFactory;
import com.talnoro.ghTester.probe.model.ProbePropertySource;
import com.talnoro.jms.nls.GHMessages;

public class SonicProbeConfigFactory implements ProbeConfigFactory {

	@Override
	public Config createConfigFromSource() {
		throw new UnsupportedOperationException(GHMessages.SonicProbeConfigFactory_theSonicProbeIsNoLongerSupported);
	}

	@Override
	public void decorateConfigFromSource(Config config, ProbePropertySource propertySource) {
		throw new UnsupportedOperationException(GHMessages.SonicProbeConfigFactory_theSonicProbeIsNoLongerSupported);
	}

}
