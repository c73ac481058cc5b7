/*
 * Stand-in for the host's editor pane of a performance-management connection.
 */
package com.talnoro.ghTester.applicationperformancemanagement.swing;

import javax.swing.JPanel;

public interface APMConnectionDetailsView {

    JPanel getDetailsPanel();
}
