/*
 * Attaches UI to logical resources of the UDP transport type. willContributeTo matches only the
 * type string of UdpTransportEditableResourceTemplate, no menus are offered, and a single page
 * provider factory is supplied. That factory builds a Recording Studio tab whose configuration
 * contribution shows an empty panel and applies nothing, so the tab carries only what
 * RecordingStudioPage itself provides.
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

public class UdpLogicalResourceContribution implements LogicalResourceUIContribution
{
    @Override
    public boolean willContributeTo( String resourceType )
    {
        return UdpTransportEditableResourceTemplate.TEMPLATE_TYPE.equals( resourceType);
    }

    @Override
    public boolean willContributeMenus()
    {
        return false;
    }

    @Override
    public JMenuItem[] getMenus( IWorkbenchWindow window, GHTesterWorkspace testerWorkspace )
    {
        // Returning null here pairs with willContributeMenus reporting false.
        return null;
    }

    @Override
    public boolean willContributePageProviderFactory()
    {
        return true;
    }

    @Override
    public PageProviderFactory getPageProviderFactory()
    {
        // The factory is keyed by the Recording Studio tab name, and each newInstance call builds
        // a fresh page with its own configuration object.
        return new AbstractPageProviderFactory( RecordingStudioPage.TAB_NAME )
        {
            @Override
            public PageProvider newInstance( AbstractResourceViewer<?> viewer )
            {
                RecordingStudioPageContibution pageConfig = new RecordingStudioPageContibution() {

                    @Override
                    public void applyChanges()
                    {
                        // Does nothing
                    }

                    @Override
                    public Component getComponent( InfrastructureComponentEditor viewer )
                    {
                        return new JPanel();
                    }
                };

                // The viewer must be an InfrastructureComponentEditor; any other viewer type makes
                // this cast throw ClassCastException.
                return new RecordingStudioPage(pageConfig, (InfrastructureComponentEditor)viewer );
            }
        };
    }
}
