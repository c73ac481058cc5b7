/*
 * Describes UDP entries for the event monitor: each createEditor call returns a new editor that
 * neither reads config nor adds components, so UDP monitors have no settings to edit. The display
 * type "UDP" and the icon resource path are fixed strings.
 */
package com.talnoro.a3.ipsocket.gui;

import com.talnoro.config.Config;
import com.talnoro.eventmonitor.EventMonitorConfigEditor;
import com.talnoro.eventmonitor.EventMonitorGUIFactory;
import com.talnoro.eventmonitor.MonitorEntry;

import javax.swing.JPanel;

public class UdpMonitorEditorFactory implements EventMonitorGUIFactory{

	@Override
	public EventMonitorConfigEditor createEditor(MonitorEntry entry) {
		return new EventMonitorConfigEditor() {
			@Override
			public void restoreState(Config config){
				// ignore
			}

			@Override
			public void layoutPanel(JPanel panel) {
				//ignore
			}
		};
	}

	@Override
	public String getDisplayType() {
		return "UDP";
	}

	@Override
	public String getIconPath() {
		return "com/talnoro/a3/a3GUI/images/udp16.gif";
	}
}
