/*
 * Callback notified with the application process once its operating system process has exited.
 */
package com.zaldarex.agent.processes;

public interface ProcessExitListener {

	public void processExited(ApplicationProcess app);
}
