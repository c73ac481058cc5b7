package com.talnoro.appfactory.messages;

/**
 * The answer to a kill request: 0 when the process was found and killed, 1 when there was none.
 */
public class KillApplicationResponse {

    private final int m_status;

    public KillApplicationResponse(int status) {
        m_status = status;
    }

    public int getStatus() {
        return m_status;
    }

}
