/*
 * Stand-in for the host's monitorable source extension: a monitor source type and the factory of
 * its monitor editors.
 */
package com.talnoro.ghTester.recordingstudio.extensions;

import com.talnoro.eventmonitor.EventMonitorGUIFactory;

public class MonitorableSourcePlugin {

    public static final Class<MonitorableSourcePlugin> EXTENSION_POINT_ID = MonitorableSourcePlugin.class;

    private final String sourceType;
    private final EventMonitorGUIFactory guiFactory;

    public MonitorableSourcePlugin(String sourceType, EventMonitorGUIFactory guiFactory) {
        this.sourceType = sourceType;
        this.guiFactory = guiFactory;
    }

    public String getSourceType() {
        return sourceType;
    }

    public EventMonitorGUIFactory getGuiFactory() {
        return guiFactory;
    }
}
