/*
 * Stand-in for the host's shared part of a logical component: its monitors, saved under
 * "monitors" as one child each (name and settings).
 */
package com.talnoro.ghTester.domainmodel.utils;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.project.core.Project;

import java.util.LinkedHashMap;
import java.util.Map;

public class LogicalComponentSupport {

    private Map<String, MonitorableResource> m_monitors = new LinkedHashMap<>();

    public LogicalComponentSupport(EditableResource component) {
    }

    public Map<String, MonitorableResource> getMonitors() {
        return m_monitors;
    }

    public void setMonitors(Map<String, MonitorableResource> monitors) {
        m_monitors = monitors;
    }

    public void save(Config config) {
        Config monitors = config.createNew("monitors");
        m_monitors.forEach((name, monitor) -> {
            Config child = monitor.getConfig().clone();
            child.setName(name);
            monitors.addChild(child);
        });
        config.addChild(monitors);
    }

    public void load(Project project, Config config, ResourceDeserialisationContext context) {
        m_monitors = new LinkedHashMap<>();
        Config monitors = config.getChild("monitors");
        if (monitors != null) {
            for (Config child : monitors.getChildren()) {
                m_monitors.put(child.getName(), new MonitorableResource(child));
            }
        }
    }
}
