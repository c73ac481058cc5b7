/*
 * Stand-in for the host's report panel that shows a coverage report kept as a ZIP of HTML pages
 * (only its type is asked here).
 */
package com.talnoro.ghTester.results.ui;

import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class ZIPFileReportPanel extends JPanel implements ReportView {

    protected ZIPFileReportPanel(GHTesterWorkspace workspace) {
    }

    protected abstract String getCoverageReportType();

    @Override
    public JComponent getComponent() {
        return this;
    }
}
