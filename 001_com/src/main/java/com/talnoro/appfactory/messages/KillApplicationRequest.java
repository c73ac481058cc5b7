package com.talnoro.appfactory.messages;

/**
 * Asks the agent to kill the process with the given id.
 */
public class KillApplicationRequest {

    private final int m_processId;

    public KillApplicationRequest(int processId) {
        m_processId = processId;
    }

    public int getProcessId() {
        return m_processId;
    }

}
