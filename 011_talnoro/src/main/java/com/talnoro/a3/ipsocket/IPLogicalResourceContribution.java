/*
 * Hooks the Recording Studio page into the resource viewer for the combined TCP/IP transport item,
 * and contributes no menus. willContributeTo picks the item ID. The two will... flags tell the
 * caller which getter to use. getPageProviderFactory supplies a factory whose pages carry no
 * settings of their own.
 */
package com.talnoro.a3.ipsocket;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentEditor;
import com.talnoro.ghTester.architectureschool.ui.contribution.LogicalResourceUIContribution;
import com.talnoro.ghTester.gui.resourceviewer.AbstractPageProviderFactory;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.gui.resourceviewer.PageProviderFactory;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.recordingstudio.providers.RecordingStudioPage;
import com.talnoro.ghTester.recordingstudio.providers.RecordingStudioPageContibution;

import java.awt.Component;

import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class IPLogicalResourceContribution implements LogicalResourceUIContribution {

	@Override
	public boolean willContributeTo(String itemID) {
		// Only the combined TCP/IP item ID matches, so the "tcp_transport" and "udp_transport"
		// items get nothing from this class; calling equals on the literal keeps a null itemID
		// returning false.
		return "tcpip_transport".equals(itemID);
	}

	@Override
	public boolean willContributeMenus() {
		// Paired with getMenus below, which returns null rather than an empty array.
		return false;
	}

	@Override
	public JMenuItem[] getMenus(IWorkbenchWindow window, GHTesterWorkspace testerWorkspace) {
		return null;
	}

	@Override
	public boolean willContributePageProviderFactory() {
		return true;
	}

	@Override
	public PageProviderFactory getPageProviderFactory() {
		// Each call builds a fresh factory keyed by the Recording Studio tab name, and each
		// newInstance builds its own page whose configuration keeps nothing: applyChanges is empty
		// and the component is a blank JPanel.
		return new AbstractPageProviderFactory(RecordingStudioPage.TAB_NAME) {
			@SuppressWarnings("rawtypes")
			@Override
			public PageProvider newInstance(AbstractResourceViewer<?> viewer) {
				RecordingStudioPageContibution pageConfig = new RecordingStudioPageContibution() {

					@Override
					public void applyChanges() {
						
					}

					@Override
					public Component getComponent(InfrastructureComponentEditor viewer) {
						return new JPanel();
					}
				};

				// Casting through Object skips any compile-time check between the two declared
				// types; a viewer that is not an InfrastructureComponentEditor throws
				// ClassCastException here at runtime.
				return new RecordingStudioPage(pageConfig, (InfrastructureComponentEditor) (Object) viewer);

			}
		};
	}

}
