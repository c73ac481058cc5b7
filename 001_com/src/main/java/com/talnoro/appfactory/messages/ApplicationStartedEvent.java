package com.talnoro.appfactory.messages;

/**
 * Sent to the controller when an application has started, with the URL it takes requests on.
 */
public class ApplicationStartedEvent {

    private final int m_processId;
    private final String m_eventURL;

    public ApplicationStartedEvent(int processId, String eventURL) {
        m_processId = processId;
        m_eventURL = eventURL;
    }

    public int getProcessId() {
        return m_processId;
    }

    public String getEventURL() {
        return m_eventURL;
    }

}
