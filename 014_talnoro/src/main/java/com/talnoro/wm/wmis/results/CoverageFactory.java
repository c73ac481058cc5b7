/*
 * Creates the coverage report view for webMethods Integration Server results, a WMISReport using
 * the coverage XSL stylesheet; the window argument is not used.
 */
package com.talnoro.wm.wmis.results;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.results.ui.ReportView;
import com.talnoro.ghTester.results.ui.ReportViewFactory;

public class CoverageFactory implements ReportViewFactory {

    @Override
    public ReportView newInstance(final GHTesterWorkspace workspace, final IWorkbenchWindow window){
        return new WMISReport(workspace, "webMethods Integration Server Coverage Report.xsl");
    }
}
