/*
 * Stand-in for the host's performance-data import page.
 */
package com.talnoro.ghTester.gui.perfprofile;

import javax.swing.JPanel;

public interface APMConnectionImportView {

    JPanel getImportPanel();
}
