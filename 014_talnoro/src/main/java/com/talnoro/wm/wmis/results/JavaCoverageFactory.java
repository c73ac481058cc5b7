/*
 * Provides the report view for the WM.Java report type. When the Java code coverage feature check
 * passes, it builds a ZIP file report panel that reports REPORT_TYPE; otherwise it returns null.
 */
package com.talnoro.wm.wmis.results;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.results.ui.ReportView;
import com.talnoro.ghTester.results.ui.ReportViewFactory;
import com.talnoro.ghTester.results.ui.ZIPFileReportPanel;
import com.talnoro.licence.ApplicationFeatures;

public class JavaCoverageFactory implements ReportViewFactory {

    /**
     * The field is static and not final, and the panel reads it on every call, so it reports
     * whatever value the field holds at that moment.
     */
    public static String REPORT_TYPE = "WM.Java";

    public ReportView newInstance(GHTesterWorkspace workspace, IWorkbenchWindow window) {
        if (ApplicationFeatures.isJavaCodeCoverageAvailable()) {
            return new ZIPFileReportPanel(workspace) {
                @Override
                protected String getCoverageReportType() {
                    return REPORT_TYPE;
                };
            };
        }
        return null;
    }
}
