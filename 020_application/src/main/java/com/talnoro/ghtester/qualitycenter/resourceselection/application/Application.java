/*
 * Equinox application entry point: passes the platform's application arguments to
 * ResourceSelectorApplication.main and reports a normal exit once that call returns.
 */
package com.talnoro.ghtester.qualitycenter.resourceselection.application;

import com.talnoro.ghTester.mercury.resourceselection.ResourceSelectorApplication;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

public class Application implements IApplication {
	
	@Override
	public Object start(IApplicationContext context) throws Exception {
		
		ResourceSelectorApplication.main(Platform.getApplicationArgs());
		return IApplication.EXIT_OK;
	}

	/**
	 * Empty because start keeps no state to release.
	 */
	@Override
	public void stop() {
	}

}
