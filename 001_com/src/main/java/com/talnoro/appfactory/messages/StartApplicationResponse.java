package com.talnoro.appfactory.messages;

/**
 * The answer to a start request: the id given to the process, a status (0 started, 1 failed, 2 instance in use, 3 no such instance, 4 no licence) and an error text or null.
 */
public class StartApplicationResponse {

    private final int m_processId;
    private final int m_status;
    private final String m_errorText;

    public StartApplicationResponse(int processId, int status, String errorText) {
        m_processId = processId;
        m_status = status;
        m_errorText = errorText;
    }

    public int getProcessId() {
        return m_processId;
    }

    public int getStatus() {
        return m_status;
    }

    public String getErrorText() {
        return m_errorText;
    }

}
