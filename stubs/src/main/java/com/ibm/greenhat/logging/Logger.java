/*
 * Stand-in for the host's logger: writes through the java.util.logging logger of the same name.
 * Messages with arguments are String.format patterns.
 */
package com.ibm.greenhat.logging;

public class Logger {

    private final java.util.logging.Logger jul;

    Logger(String name) {
        jul = java.util.logging.Logger.getLogger(name);
    }

    public void log(Level level, String message) {
        jul.logp(level.toJul(), jul.getName(), null, message);
    }

    public void log(Level level, String message, Object[] args) {
        log(level, args == null || args.length == 0 ? message : String.format(message, args));
    }

    public void log(Level level, Throwable t, String message) {
        jul.logp(level.toJul(), jul.getName(), null, message, t);
    }

    public void log(Level level, Throwable t, String message, Object[] args) {
        log(level, t, args == null || args.length == 0 ? message : String.format(message, args));
    }
}
