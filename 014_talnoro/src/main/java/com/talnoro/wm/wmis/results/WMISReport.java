/*
 * XSLT report panel for webMethods Integration Server results that renders the named stylesheet
 * and reports its coverage type as "WM".
 */
package com.talnoro.wm.wmis.results;

import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.results.ui.XSLTCoverageReportPanel;

public class WMISReport extends XSLTCoverageReportPanel {

	public static final String TYPE = "WM";

	public WMISReport(final GHTesterWorkspace workspace, final String report){
		super(workspace, report);
	}

	@Override
	protected String getCoverageReportType(){
		return TYPE;
	}
}
