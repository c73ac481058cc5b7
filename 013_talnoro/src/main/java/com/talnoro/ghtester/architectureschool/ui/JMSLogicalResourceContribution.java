/*
 * Marks JMS and Sonic destination, topic and queue transports as getting a recording studio page.
 * It adds no menus. Its only contribution is a page provider factory, which gives each page a
 * fresh JMSRecordingStudioPageContribution bound to the viewing editor.
 */
package com.talnoro.ghtester.architectureschool.ui;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentEditor;
import com.talnoro.ghTester.architectureschool.ui.contribution.LogicalResourceUIContribution;
import com.talnoro.ghTester.gui.resourceviewer.AbstractPageProviderFactory;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.gui.resourceviewer.PageProviderFactory;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.recordingstudio.providers.RecordingStudioPage;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import javax.swing.JMenuItem;

public class JMSLogicalResourceContribution implements LogicalResourceUIContribution {

    public boolean willContributeTo(String typeId) {
        // The set is rebuilt on every call. A type ID outside these six, or null, gives false.
        return Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
                "jms_destination_transport",
                "jms_topic_transport",
                "jms_queue_transport",
                "sonic_destination_transport",
                "sonic_topic_transport",
                "sonic_queue_transport"
                ))).contains(typeId);
        
    }

    public boolean willContributeMenus() {
        return false;
    }

    public JMenuItem[] getMenus(IWorkbenchWindow window, GHTesterWorkspace testerWorkspace) {
        return null;
    }


    public boolean willContributePageProviderFactory() {
        return true;
    }

    public PageProviderFactory getPageProviderFactory() {
        return new AbstractPageProviderFactory(RecordingStudioPage.TAB_NAME) {

            public PageProvider newInstance(AbstractResourceViewer<?> viewer) {
                // Each page gets its own contribution, so the filter field is never shared between
                // viewers. A viewer that is not an InfrastructureComponentEditor makes the cast
                // throw.
                return new RecordingStudioPage(new JMSRecordingStudioPageContribution(), (InfrastructureComponentEditor) viewer);
            }
            
        };
    }

}
