package com.talnoro.appfactory.messages;

/**
 * Sent to the controller when an application process has exited.
 */
public class ApplicationExitedEvent {

    private final int m_processId;
    private final int m_exitCode;

    public ApplicationExitedEvent(int processId, int exitCode) {
        m_processId = processId;
        m_exitCode = exitCode;
    }

    public int getProcessId() {
        return m_processId;
    }

    public int getExitCode() {
        return m_exitCode;
    }

}
