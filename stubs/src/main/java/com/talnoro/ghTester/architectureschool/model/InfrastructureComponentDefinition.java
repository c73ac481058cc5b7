/*
 * Stand-in for the host's infrastructure component (a broker): its recording settings and the type
 * of its physical transport.
 */
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.Recordable;

public class InfrastructureComponentDefinition implements Recordable {

    private String m_id;
    private final MEPProperties m_properties;
    private Config m_recordingSettings;
    private String m_physicalInfrastructureType;

    public InfrastructureComponentDefinition(String id, MEPProperties properties, Config recordingSettings) {
        m_id = id;
        m_properties = properties;
        m_recordingSettings = recordingSettings;
    }

    @Override
    public String getID() {
        return m_id;
    }

    @Override
    public MEPProperties getProperties() {
        return m_properties;
    }

    public Config getRecordingSettings() {
        return m_recordingSettings;
    }

    public void setRecordingSettings(Config recordingSettings) {
        m_recordingSettings = recordingSettings;
    }

    public String getPhysicalInfrastructureType() {
        return m_physicalInfrastructureType;
    }

    public void setPhysicalInfrastructureType(String type) {
        m_physicalInfrastructureType = type;
    }

    // Member added for 014's integration server: a synchronisation sets the id.
    public void setID(String id) {
        m_id = id;
    }
}
