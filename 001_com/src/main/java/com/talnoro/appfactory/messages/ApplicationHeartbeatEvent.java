package com.talnoro.appfactory.messages;

/**
 * Sent to the controller at regular intervals while an application runs.
 */
public class ApplicationHeartbeatEvent {

    private final int m_processId;

    public ApplicationHeartbeatEvent(int processId) {
        m_processId = processId;
    }

    public int getProcessId() {
        return m_processId;
    }

}
