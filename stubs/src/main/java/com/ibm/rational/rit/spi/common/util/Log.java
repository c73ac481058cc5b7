/*
 * Stand-in for the host's user-visible log of a test run (the console of a test step): messages
 * are MessageFormat patterns with their arguments.
 */
package com.ibm.rational.rit.spi.common.util;

public interface Log {

    void logInformation(String message, Object... args);

    void logWarning(String message, Object... args);

    void logError(String message, Object... args);

    void logError(Throwable cause, String message, Object... args);
}
