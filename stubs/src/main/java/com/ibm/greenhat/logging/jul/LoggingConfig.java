/*
 * Stand-in for the host's java.util.logging set-up: the logging properties file is the one named by
 * the system property java.util.logging.config.file, the logs directory the folder it writes to
 * (none here: the stand-in logs to the console).
 */
package com.ibm.greenhat.logging.jul;

import java.io.File;

public final class LoggingConfig {

    private LoggingConfig() {
    }

    /** The folder the logs are written to, or null when they go to the console. */
    public static String getLogsDirectory() {
        return null;
    }

    /** The logging properties file handed on to child processes, or null when none is set. */
    public static File getLoggingFileLocation(File base, boolean create) {
        String file = System.getProperty("java.util.logging.config.file");
        return file == null ? null : new File(file);
    }
}
