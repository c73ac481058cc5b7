/*
 * Stand-in for the host's search for an existing operation: the transport of its test producer and
 * the properties its producer endpoint must match.
 */
package com.talnoro.ghTester.applicationmodel.compare;

import java.util.Map;

public class OperationMatchCriteria {

    private String m_testProducerTransportId;
    private Map<String, Object> m_testProducerProperties;

    public void setTestProducerTransportId(String id) {
        m_testProducerTransportId = id;
    }

    public String getTestProducerTransportId() {
        return m_testProducerTransportId;
    }

    public void setTestProducerProperties(Map<String, Object> properties) {
        m_testProducerProperties = properties;
    }

    public Map<String, Object> getTestProducerProperties() {
        return m_testProducerProperties;
    }
}
