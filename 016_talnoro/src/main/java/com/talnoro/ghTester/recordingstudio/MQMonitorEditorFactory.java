/*
 * Registers the queue manager monitor for the event monitor GUI: each entry gets a new
 * MQMonitorEditor, whatever the entry holds, plus a fixed display name and icon.
 */
package com.talnoro.ghTester.recordingstudio;

import com.talnoro.eventmonitor.EventMonitorConfigEditor;
import com.talnoro.eventmonitor.EventMonitorGUIFactory;
import com.talnoro.eventmonitor.MonitorEntry;

public class MQMonitorEditorFactory implements EventMonitorGUIFactory
{

	@Override
	public EventMonitorConfigEditor createEditor( MonitorEntry entry ) {
		return new MQMonitorEditor();
	}

	@Override
	public String getDisplayType() {
		return "WebSphere MQ";
	}

	@Override
	public String getIconPath() {
		return "com/talnoro/a3/a3GUI/images/WebSphere_MQ_16x16-32.gif";
	}

}
