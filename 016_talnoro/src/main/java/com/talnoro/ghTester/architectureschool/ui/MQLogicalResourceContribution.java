/*
 * Adds a Recording Studio page to logical resources of type mq_transport, offering no menus and
 * supplying a page factory whose pages wrap the MQ recording settings panel.
 */
package com.talnoro.ghTester.architectureschool.ui;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentEditor;
import com.talnoro.ghTester.architectureschool.ui.contribution.LogicalResourceUIContribution;
import com.talnoro.ghTester.gui.resourceviewer.AbstractPageProviderFactory;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.gui.resourceviewer.PageProviderFactory;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.recordingstudio.providers.RecordingStudioPage;

import javax.swing.JMenuItem;

public class MQLogicalResourceContribution implements LogicalResourceUIContribution {

	@Override
	public boolean willContributeTo(String typeId) {
		// Putting the constant first means a null typeId returns false rather than throwing.
		return "mq_transport".equals(typeId);
	}

	@Override
	public boolean willContributeMenus() {
		return false;
	}

	@Override
	public JMenuItem[] getMenus(IWorkbenchWindow window, GHTesterWorkspace testerWorkspace) {
		// Returns null, not an empty array, in line with willContributeMenus reporting false.
		return null;
	}

	@Override
	public boolean willContributePageProviderFactory() {
		return true;
	}

	@Override
	public PageProviderFactory getPageProviderFactory() {
		return new AbstractPageProviderFactory(RecordingStudioPage.TAB_NAME) {
			@Override
			public PageProvider newInstance(AbstractResourceViewer<?> viewer) {
				// Each new page gets its own settings contribution. The cast requires the viewer
				// to be an InfrastructureComponentEditor, or a ClassCastException is thrown.
				return new RecordingStudioPage(new MQRecordingStudioPageContibution(), (InfrastructureComponentEditor) viewer);
			}
		};
	}

}
