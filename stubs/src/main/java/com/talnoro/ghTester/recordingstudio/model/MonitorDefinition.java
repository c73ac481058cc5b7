/*
 * Stand-in for the host's monitor definition: the event sources (with their settings) that record
 * one item of a project.
 */
package com.talnoro.ghTester.recordingstudio.model;

import com.talnoro.config.Config;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.project.core.Project;

import java.util.LinkedHashMap;
import java.util.Map;

public class MonitorDefinition implements IMonitorDefinition {

    private final Project m_project;
    private final Recordable m_recordable;
    private final Map<MonitorableEventSource, Config> m_sources = new LinkedHashMap<>();

    public MonitorDefinition(Project project, Recordable recordable) {
        m_project = project;
        m_recordable = recordable;
    }

    public MonitorDefinition addSource(MonitorableEventSource source, Config config) {
        m_sources.put(source, config);
        return this;
    }

    /** The event sources, each with its settings. */
    public Map<MonitorableEventSource, Config> getSources() {
        return m_sources;
    }
}
