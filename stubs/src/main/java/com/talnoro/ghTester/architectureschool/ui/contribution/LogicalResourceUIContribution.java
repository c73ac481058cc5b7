/*
 * Stand-in for the host's contribution of menus and viewer pages to logical resources of some
 * types.
 */
package com.talnoro.ghTester.architectureschool.ui.contribution;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.resourceviewer.PageProviderFactory;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

import javax.swing.JMenuItem;

public interface LogicalResourceUIContribution {

    boolean willContributeTo(String resourceType);

    boolean willContributeMenus();

    JMenuItem[] getMenus(IWorkbenchWindow window, GHTesterWorkspace workspace);

    boolean willContributePageProviderFactory();

    PageProviderFactory getPageProviderFactory();
}
