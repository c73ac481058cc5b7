/*
 * Stand-in for the host's report view: a panel of the results window showing one kind of report.
 */
package com.talnoro.ghTester.results.ui;

import javax.swing.JComponent;

public interface ReportView {

    JComponent getComponent();
}
