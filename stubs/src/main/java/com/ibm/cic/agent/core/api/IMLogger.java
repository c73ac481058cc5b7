/*
 * Stand-in for the installer's logger factory: a logger writes through java.util.logging.
 */
package com.ibm.cic.agent.core.api;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class IMLogger {

    private IMLogger() {
    }

    public static ILogger getLogger(String name) {
        Logger logger = Logger.getLogger(name);
        return message -> logger.log(Level.FINE, message);
    }
}
