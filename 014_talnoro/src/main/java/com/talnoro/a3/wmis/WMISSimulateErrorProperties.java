package com.talnoro.a3.wmis;

import com.talnoro.passthrough.SimulateErrorProperties;

/**
 * The error a stub simulates for an integration-server service: the exception class and message
 * the server raises instead of calling the service.
 */
public class WMISSimulateErrorProperties extends SimulateErrorProperties {

    private WMISException m_exceptionClass = WMISException.SERVICE;
    private String m_exceptionMessage = "";

    WMISException getExceptionClass() {
        return m_exceptionClass;
    }

    void setExceptionClass(WMISException exceptionClass) {
        m_exceptionClass = exceptionClass;
    }

    public String getExceptionMessage() {
        return m_exceptionMessage;
    }

    public void setExceptionMessage(String exceptionMessage) {
        m_exceptionMessage = exceptionMessage;
    }
}
