/*
 * Adds UI to resources whose type id is exactly "tcp_transport". It offers no menus, only a page
 * provider factory whose tab uses RecordingStudioPage.TAB_NAME. Each viewer receives a
 * RecordingStudioPage built on a contribution that shows an empty panel and ignores applyChanges.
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

public class TcpLogicalResourceContribution implements LogicalResourceUIContribution {
    
    @Override
    public boolean willContributeTo( String resourceTypeId ) {
        return "tcp_transport".equals( resourceTypeId );
    }

    @Override
    public boolean willContributeMenus() {
        return false;
    }

    @Override
    public JMenuItem[] getMenus( IWorkbenchWindow window, GHTesterWorkspace workspace ) {
        // Consistent with willContributeMenus returning false, no menu items are given.
        return null;
    }

    @Override
    public boolean willContributePageProviderFactory() {
        return true;
    }

    @Override
    public PageProviderFactory getPageProviderFactory() {
        // A new factory, and through newInstance a new page per viewer, is created on each call.
        return new AbstractPageProviderFactory( RecordingStudioPage.TAB_NAME ) {
            @Override
            public PageProvider newInstance( AbstractResourceViewer<?> viewer ) {
                RecordingStudioPageContibution contribution = new RecordingStudioPageContibution() {
                    @Override
                    public void applyChanges() {/*no implementation*/}
                    @Override
                    public Component getComponent( InfrastructureComponentEditor editor ) {
                        // A fresh empty panel is returned on each call, so the page has no
                        // editable content here.
                        return new JPanel();
                    }
                };
                // The viewer must also be an InfrastructureComponentEditor; any other viewer type
                // fails with ClassCastException.
                return new RecordingStudioPage( contribution, (InfrastructureComponentEditor)viewer );
            }
        };
    }

}
