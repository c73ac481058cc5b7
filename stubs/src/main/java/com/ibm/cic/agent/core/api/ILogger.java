/*
 * Stand-in for the installer's logger.
 */
package com.ibm.cic.agent.core.api;

public interface ILogger {

    void debug(String message);
}
