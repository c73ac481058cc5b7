/*
 * Stand-in for the host's failure of a synchronisation source.
 */
package com.talnoro.ghTester.synchronisation.model.exceptions;

/**
 * Checked exception that keeps the failing source's id.
 */
public class SyncException extends Exception {

    private final String m_source;

    public SyncException(String source, String message) {
        super(message);
        m_source = source;
    }

    public SyncException(String source, Throwable cause) {
        super(cause);
        m_source = source;
    }

    public String getSource() {
        return m_source;
    }
}
