/*
 * Stand-in for the host's logging levels; each maps onto a java.util.logging level.
 */
package com.ibm.greenhat.logging;

public enum Level {
    ERROR(java.util.logging.Level.SEVERE),
    WARNING(java.util.logging.Level.WARNING),
    INFO(java.util.logging.Level.INFO),
    DEBUG(java.util.logging.Level.FINE),
    TRACE(java.util.logging.Level.FINEST);

    private final java.util.logging.Level julLevel;

    Level(java.util.logging.Level julLevel) {
        this.julLevel = julLevel;
    }

    public java.util.logging.Level toJul() {
        return julLevel;
    }
}
