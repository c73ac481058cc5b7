/*
 * Stand-in for the host's provider of a report job: a resource that can gather report data from
 * the physical resource it is bound to.
 */
package com.talnoro.ghTester.engine;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.utils.throwable.GHException;

public interface ReportProvider {

    ILaunch createJob(EditableResource physical) throws GHException;
}
