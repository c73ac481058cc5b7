/*
 * Stand-in for the host's monitor GUI factory: the editor, name and icon of a monitor source type.
 */
package com.talnoro.eventmonitor;

public interface EventMonitorGUIFactory {

    EventMonitorConfigEditor createEditor(MonitorEntry entry);

    String getDisplayType();

    String getIconPath();
}
