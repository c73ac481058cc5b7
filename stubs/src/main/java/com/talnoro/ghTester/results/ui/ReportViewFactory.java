/*
 * Stand-in for the host's maker of a report view (one per report kind a plug-in registers).
 */
package com.talnoro.ghTester.results.ui;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

public interface ReportViewFactory {

    ReportView newInstance(GHTesterWorkspace workspace, IWorkbenchWindow window);
}
