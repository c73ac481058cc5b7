/*
 * Stand-in for the host's log that passes the user-visible log's messages to a java.util.logging
 * logger.
 */
package com.ibm.rational.rit.spibridge.common;

import com.ibm.rational.rit.spi.common.util.Log;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DelegatingLog implements Log {

    private final Logger m_logger;

    public DelegatingLog(Logger logger) {
        m_logger = logger;
    }

    private static String format(String message, Object... args) {
        return args == null || args.length == 0 ? message : MessageFormat.format(message, args);
    }

    @Override
    public void logInformation(String message, Object... args) {
        m_logger.info(format(message, args));
    }

    @Override
    public void logWarning(String message, Object... args) {
        m_logger.warning(format(message, args));
    }

    @Override
    public void logError(String message, Object... args) {
        m_logger.severe(format(message, args));
    }

    @Override
    public void logError(Throwable cause, String message, Object... args) {
        m_logger.log(Level.SEVERE, format(message, args), cause);
    }
}
