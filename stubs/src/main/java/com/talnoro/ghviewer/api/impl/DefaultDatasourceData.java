/*
 * Stand-in for the host viewer's datasource sample: the message of values collected.
 */
package com.talnoro.ghviewer.api.impl;

import com.talnoro.a3.a3core.Message;

public class DefaultDatasourceData implements com.talnoro.ghviewer.api.IDatasourceData {

    private Message m_message;

    public Message getMessage() {
        return m_message;
    }

    public void setMessage(Message message) {
        m_message = message;
    }
}
