/*
 * Stand-in for the host's launchable job (run by the host with a progress monitor).
 */
package com.talnoro.ghTester.runtime.jobs;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ILaunch {

    String getName();

    void launch(IProgressMonitor monitor) throws Exception;
}
