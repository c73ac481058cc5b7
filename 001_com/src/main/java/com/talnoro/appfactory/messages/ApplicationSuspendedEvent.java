package com.talnoro.appfactory.messages;

/**
 * Sent to the controller when an application has suspended its execution.
 */
public class ApplicationSuspendedEvent {

    private final int m_processId;

    public ApplicationSuspendedEvent(int processId) {
        m_processId = processId;
    }

    public int getProcessId() {
        return m_processId;
    }

}
