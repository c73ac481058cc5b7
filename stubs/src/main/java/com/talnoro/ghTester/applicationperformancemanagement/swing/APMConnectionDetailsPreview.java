/*
 * Stand-in for the host's read-only preview of a performance-management connection.
 */
package com.talnoro.ghTester.applicationperformancemanagement.swing;

import javax.swing.JPanel;

public interface APMConnectionDetailsPreview {

    JPanel getDetailsPanel();
}
