/*
 * Stand-in for the host's monitor settings editor: lays out its fields and restores them.
 */
package com.talnoro.eventmonitor;

import com.talnoro.config.Config;

import javax.swing.JPanel;

public interface EventMonitorConfigEditor {

    void restoreState(Config config);

    void layoutPanel(JPanel panel);
}
