package com.talnoro.appfactory.messages;

/**
 * The answer to a resume request: 0 when the application resumed, 1 when it did not.
 */
public class ResumeApplicationResponse {

    private final int m_status;

    public ResumeApplicationResponse(int status) {
        m_status = status;
    }

    public int getStatus() {
        return m_status;
    }

}
