/*
 * Describes TCP entries to the event monitor UI by a display name, an icon resource path and a
 * config editor. That editor's restoreState and layoutPanel do nothing, so the panel is left
 * empty.
 */
package com.talnoro.a3.ipsocket.gui;

import com.talnoro.config.Config;
import com.talnoro.eventmonitor.EventMonitorConfigEditor;
import com.talnoro.eventmonitor.EventMonitorGUIFactory;
import com.talnoro.eventmonitor.MonitorEntry;

import javax.swing.JPanel;

public class TcpMonitorEditorFactory implements EventMonitorGUIFactory {

	@Override
	public EventMonitorConfigEditor createEditor(MonitorEntry entry) {
		// No TCP specific configuration
		return new EventMonitorConfigEditor() {
			public void restoreState(Config config) {
			}
			public void layoutPanel(JPanel panel) {
			}
		};
	}

	@Override
	public String getDisplayType() {
		return "TCP";
	}

	@Override
	public String getIconPath() {
		return "com/talnoro/a3/a3GUI/images/tcp16.gif";
	}

}
