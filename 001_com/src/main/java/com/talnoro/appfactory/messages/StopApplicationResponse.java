package com.talnoro.appfactory.messages;

/**
 * The answer to a stop request: 0 when the stop was accepted.
 */
public class StopApplicationResponse {

    private final int m_status;

    public StopApplicationResponse(int status) {
        m_status = status;
    }

    public int getStatus() {
        return m_status;
    }

}
