/*
 * Holds four values set once in the constructor; the getters only return them. The event URL and
 * message are stored exactly as given, null included, and nothing checks that the level is a known
 * value.
 */
package com.talnoro.appfactory.messages;

/**
 * A text message from an application to the controller, with a level (Constants.MESSAGE_LEVEL_*).
 */
public class ApplicationMessageEvent {

    private final int m_processId;
    private final String m_eventURL;
    private final String m_message;
    private final int m_level;

    public ApplicationMessageEvent(int processId, String eventURL, String message, int level) {
        m_processId = processId;
        m_eventURL = eventURL;
        m_message = message;
        m_level = level;
    }

    public int getProcessId() {
        return m_processId;
    }

    public String getEventURL() {
        return m_eventURL;
    }

    public String getMessage() {
        return m_message;
    }

    public int getLevel() {
        return m_level;
    }

}
