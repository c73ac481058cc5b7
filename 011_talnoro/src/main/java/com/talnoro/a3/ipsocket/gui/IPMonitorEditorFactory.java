/*
 * Registers TCP socket monitors with the event monitor GUI under a display type and icon path. The
 * editor it creates has no settings: it restores nothing and adds nothing to the config panel.
 */
package com.talnoro.a3.ipsocket.gui;

import com.talnoro.config.Config;
import com.talnoro.eventmonitor.EventMonitorConfigEditor;
import com.talnoro.eventmonitor.EventMonitorGUIFactory;
import com.talnoro.eventmonitor.MonitorEntry;

import javax.swing.JPanel;

public class IPMonitorEditorFactory implements EventMonitorGUIFactory {

    @Override
    public EventMonitorConfigEditor createEditor(final MonitorEntry entry) {
        // A new editor for each entry, which ignores that entry and keeps no state.
        return new EventMonitorConfigEditor() {
            @Override
            public void restoreState(final Config config) {
            }

            @Override
            public void layoutPanel(final JPanel jpConfig) {
            }
        };
    }

    @Override
    public String getDisplayType() {
        return "TCP"; //$NON-NLS-1$
    }

    @Override
    public String getIconPath() {
        return "com/talnoro/ghTester/images/globe.gif"; //$NON-NLS-1$
    }

}
