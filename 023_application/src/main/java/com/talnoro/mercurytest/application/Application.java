/*
 * Runs ExecTest.main as an Equinox application with the platform's application arguments,
 * returning EXIT_OK once main returns.
 */
package com.talnoro.mercurytest.application;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

public class Application implements IApplication {

	public Object start(IApplicationContext context) throws Exception {

		com.talnoro.ghTester.mercury.ExecTest.main(Platform.getApplicationArgs());

		// Reached only when main returns normally; any exception it throws propagates out of
		// start.
		return IApplication.EXIT_OK;
	}

	public void stop() {

	}

}
